package ds.operator.schedule.model;

import java.util.ArrayList;

/**
 * The client list of ScheduleClientDialog.
 */
public class ClientScheduleModel extends ClientModel {

    public void load(ArrayList list) {
        setItems(list);
    }
}
