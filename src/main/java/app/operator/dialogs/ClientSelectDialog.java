/*
 * Account-number variant of ReportSelectDialog: it supplies the title key and the number label
 * key, and takes each row's number and name from accountNo and customerName.
 */
package app.operator.dialogs;

import ds.api.AccountItem;
import ds.api.abstractapi.ApiClient;
import ds.util.windows.OwnerWindow;

/**
 * Picks customer accounts by account number.
 */
public class ClientSelectDialog extends ReportSelectDialog {

    public ClientSelectDialog(OwnerWindow owner, boolean modal, ApiClient api) {
        super(owner, modal, api, "selectclient.title.account");
    }

    String number(AccountItem item) {
        return item.accountNo;
    }

    String name(AccountItem item) {
        return item.customerName;
    }

    String numberKey() {
        return "common.accountno";
    }
}
