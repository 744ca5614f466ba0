/*
 * Two callbacks: bind a report definition, then validate it.
 */
package app.operator.schedule.panel;

import ds.api.ReportDefinition;

public interface ScheduleValidationListener
{

    public void bind(ReportDefinition def);

    public boolean validate(ReportDefinition def);

}
