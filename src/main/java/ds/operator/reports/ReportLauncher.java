/*
 * Opens the options dialog for a chosen report type and, if the user accepts it, hands that dialog
 * to the matching runner and starts it. showReport maps a number to one private method, and every
 * such method follows the same sequence. It shows the operator's glass pane, then displays the
 * options dialog while it is registered with the operator. Finally it either starts the runner or
 * hides the glass pane again. The operator always comes from the static DSOperator.instance, so
 * that instance must exist before any report is requested.
 */
package ds.operator.reports;

import ds.api.abstractapi.ApiClient;
import ds.operator.DSOperator;
import ds.operator.reports.dlg.EnabledToolsOptions;
import ds.operator.reports.dlg.FailoverOptions;
import ds.operator.reports.dlg.ReportType10Options;
import ds.operator.reports.dlg.ReportType11Options;
import ds.operator.reports.dlg.ReportType12Options;
import ds.operator.reports.dlg.ReportType13Options;
import ds.operator.reports.dlg.ReportType14Options;
import ds.operator.reports.dlg.ReportType1Options;
import ds.operator.reports.dlg.ReportType2Options;
import ds.operator.reports.dlg.ReportType3Options;
import ds.operator.reports.dlg.ReportType5Options;
import ds.operator.reports.dlg.ReportType6Options;
import ds.operator.reports.dlg.ReportType7Options;
import ds.operator.reports.dlg.ReportType8Options;
import ds.operator.reports.dlg.ReportType9Options;
import ds.operator.reports.reportrunner.BackupRestoreReportRunner;
import ds.operator.reports.reportrunner.EnabledToolsReport;
import ds.operator.reports.reportrunner.FailoverToCapacityReport;
import ds.operator.reports.reportrunner.ReportType10Runner;
import ds.operator.reports.reportrunner.ReportType11Runner;
import ds.operator.reports.reportrunner.ReportType12Runner;
import ds.operator.reports.reportrunner.ReportType13Runner;
import ds.operator.reports.reportrunner.ReportType14Runner;
import ds.operator.reports.reportrunner.ReportType1Runner;
import ds.operator.reports.reportrunner.ReportType2Runner;
import ds.operator.reports.reportrunner.ReportType3Runner;
import ds.operator.reports.reportrunner.ReportType6Runner;
import ds.operator.reports.reportrunner.ReportType8Runner;
import ds.operator.reports.reportrunner.ReportType9Runner;
import ds.operator.reports.reportrunner.StorageQuotaReportRunner;
import ds.util.GlassPane;

/**
 * Holds only static methods and no state of its own.
 */
public final class ReportLauncher {
  
  /**
   * Cases are keyed by number, not listed in order. 4 opens the enabled-tools report and 15 the
   * failover-to-capacity report, while 5 and 7 use the backup-restore and storage-quota runners. A
   * number without a case, such as 0 or 16, falls through the switch and nothing is shown.
   */
  public static void showReport(ApiClient connection, int type) {    
    switch(type) {
      case 1: runReportType1(connection); break;
      case 2: runReportType2(connection); break;
      case 3: runReportType3(connection); break;
      case 5: runReportType5(connection); break;
      case 6: runReportType6(connection); break;
      case 7: runReportType7(connection); break;
      case 8: runReportType8(connection); break;
      case 9: runReportType9(connection); break;
      case 10: runReportType10(connection); break;
      case 11: runReportType11(connection); break;
      case 12: runReportType12(connection); break;
      case 13: runReportType13(connection); break;
      case 14: runReportType14(connection); break;
      case 4: runReportType4(connection); break;
      case 15: runReportType15(connection); break;  
    } 
  }
  
  private static void runReportType1(ApiClient connection) {
    // The glass pane is made visible before the dialog appears, with blocking set to false first;
    // every launcher below does the same.
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    // Each options dialog gets the operator as parent, true as its second argument and the
    // unchanged connection.
    ReportType1Options typeOptions = new ReportType1Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    // addDialog and removeDialog bracket show(), so the operator lists this dialog only until
    // show() returns.
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    // Only a result of 1 starts a report. The runner receives the same dialog object to read the
    // chosen options from, and this method leaves the glass pane visible after start.
    if(typeOptions.result == 1) { 
      ReportType1Runner runner = new ReportType1Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      // Any other result, such as closing the dialog, hides the glass pane again, since no runner
      // will follow.
      glass.setVisible(false);
    }
  }
  
  /**
   * Type 10 pairs ReportType10Options with ReportType10Runner; apart from the classes, every step
   * matches type 1.
   */
  private static void runReportType10(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType10Options typeOptions = new ReportType10Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      ReportType10Runner runner = new ReportType10Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
  
  /**
   * Type 11 pairs ReportType11Options with ReportType11Runner, using the same glass pane handling
   * and result check as type 1.
   */
  private static void runReportType11(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType11Options typeOptions = new ReportType11Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      ReportType11Runner runner = new ReportType11Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
  
  /**
   * Type 2 pairs ReportType2Options with ReportType2Runner; a result other than 1 only hides the
   * glass pane.
   */
  private static void runReportType2(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType2Options typeOptions = new ReportType2Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      ReportType2Runner runner = new ReportType2Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }

  /**
   * Type 15 uses FailoverOptions and starts a FailoverToCapacityReport. Besides type 4, it is the
   * only case whose classes carry no type number, so showReport's case 15 is the only way to reach
   * it.
   */
  private static void runReportType15(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    FailoverOptions typeOptions = new FailoverOptions(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      FailoverToCapacityReport runner = 
        new FailoverToCapacityReport(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }

  /**
   * Type 4 pairs EnabledToolsOptions with EnabledToolsReport, and showReport lists it after type
   * 14. The runner gets the accepted dialog, just like the numbered runners.
   */
  private static void runReportType4(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    EnabledToolsOptions typeOptions = new EnabledToolsOptions(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      EnabledToolsReport runner = new EnabledToolsReport(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }

  /**
   * Type 3 pairs ReportType3Options with ReportType3Runner; cancelling leaves no runner and hides
   * the glass pane.
   */
  private static void runReportType3(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType3Options typeOptions = new ReportType3Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      ReportType3Runner runner = new ReportType3Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
  
  /**
   * Type 5 takes its options from ReportType5Options but runs BackupRestoreReportRunner, so the
   * dialog and runner names differ. The steps are the same as type 1.
   */
  private static void runReportType5(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);     
    ReportType5Options typeOptions = new ReportType5Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      BackupRestoreReportRunner runner 
        = new BackupRestoreReportRunner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
  
  /**
   * Type 12 pairs ReportType12Options with ReportType12Runner; the runner starts only on a result
   * of 1.
   */
  private static void runReportType12(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType12Options typeOptions = new ReportType12Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      ReportType12Runner runner 
        = new ReportType12Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
  
   /**
    * Type 6 pairs ReportType6Options with ReportType6Runner; the dialog is removed from the
    * operator's list before its result is read.
    */
   private static void runReportType6(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType6Options typeOptions = new ReportType6Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      ReportType6Runner runner = new ReportType6Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
  
  /**
   * Type 7 takes its options from ReportType7Options and runs StorageQuotaReportRunner with them,
   * in the same sequence as the other types.
   */
  private static void runReportType7(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType7Options typeOptions = new ReportType7Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      StorageQuotaReportRunner runner 
        = new StorageQuotaReportRunner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
  
  /**
   * Type 8 pairs ReportType8Options with ReportType8Runner; the glass pane stays shown once the
   * runner has been started.
   */
  private static void runReportType8(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType8Options typeOptions = new ReportType8Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      ReportType8Runner runner = new ReportType8Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
  
  /**
   * Type 9 pairs ReportType9Options with ReportType9Runner; any result other than 1 only hides the
   * glass pane.
   */
  private static void runReportType9(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType9Options typeOptions = new ReportType9Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      ReportType9Runner runner = new ReportType9Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
  
  /**
   * Type 13 pairs ReportType13Options with ReportType13Runner, built from the operator, the
   * connection and the accepted dialog.
   */
  private static void runReportType13(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType13Options typeOptions = new ReportType13Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      ReportType13Runner runner = 
        new ReportType13Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
  
  /**
   * Type 14 pairs ReportType14Options with ReportType14Runner and is the last numbered case
   * handled by showReport.
   */
  private static void runReportType14(ApiClient connection) {
    DSOperator operator = DSOperator.instance;
    GlassPane glass = operator.getGlassPane();
    glass.blocking = false;
    glass.setVisible(true);        
    ReportType14Options typeOptions = new ReportType14Options(operator, true, connection);
    typeOptions.setLocationRelativeTo(operator);
    operator.addDialog(typeOptions);
    typeOptions.show();    
    operator.removeDialog(typeOptions);
    if(typeOptions.result == 1) { 
      ReportType14Runner runner = 
        new ReportType14Runner(operator, connection, typeOptions);
      runner.start();        
    } else {
      glass.setVisible(false);
    }
  }
}
