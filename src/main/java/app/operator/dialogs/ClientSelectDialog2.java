/*
 * Client-number variant of ReportSelectDialog: it supplies the title key and the number label key,
 * and takes each row's number and name from clientNo and clientName.
 */
package app.operator.dialogs;

import ds.api.AccountItem;
import ds.api.abstractapi.ApiClient;
import ds.util.windows.OwnerWindow;

/**
 * Picks DS-Clients by client number.
 */
public class ClientSelectDialog2 extends ReportSelectDialog {

    public ClientSelectDialog2(OwnerWindow owner, boolean modal, ApiClient api) {
        super(owner, modal, api, "selectclient.title.client");
    }

    String number(AccountItem item) {
        return item.clientNo;
    }

    String name(AccountItem item) {
        return item.clientName;
    }

    String numberKey() {
        return "common.clientno";
    }
}
