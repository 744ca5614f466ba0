// Part of the server stand-in (see StandIn): the customer tree handlers. They answer the level-0 list of customers
// and clients (TreeListRequest level 0), the folder items of one client (level 2), the entry list of one client
// (EntryListRequest) and the licence records (LicenseQuery), all from the state in Data.
package standin;

import ds.api.EntryListRequest;
import ds.api.EntryRecord;
import ds.api.LicenseQuery;
import ds.api.TreeEntry;
import ds.api.TreeListRequest;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class TreeHandlers {

    private TreeHandlers() {
    }

    static void register(StandIn s) {
        s.on(TreeListRequest.class, TreeListRequest.TYPE, (m, data) -> {
            TreeListRequest r = (TreeListRequest) m;
            if (r.level == 0) {
                r.items.addAll(data.treeRows);
            } else if (r.level == 2) {
                r.items.addAll(itemsOf(data, r.productName));
            } else {
                throw new IllegalArgumentException("Unknown tree level " + r.level);
            }
        });
        s.on(EntryListRequest.class, EntryListRequest.TYPE, (m, data) -> {
            EntryListRequest r = (EntryListRequest) m;
            Set<Long> ids = new LinkedHashSet<Long>();
            for (TreeEntry item : itemsOf(data, r.productName)) {
                ids.add(item.entryId);
            }
            for (Long id : ids) {
                EntryRecord e = new EntryRecord();
                e.id = id;
                r.items.add(e);
            }
        });
        s.on(LicenseQuery.class, LicenseQuery.QUERY, (m, data) -> m.records.addAll(data.licenses));
    }

    /** The level-2 items of a client; an unknown client is an error. */
    private static List<TreeEntry> itemsOf(Data data, String client) {
        for (TreeEntry row : data.treeRows) {
            if (row.name.equals(client)) {
                List<TreeEntry> items = data.treeItems.get(client);
                return items == null ? Collections.<TreeEntry>emptyList() : items;
            }
        }
        throw new IllegalArgumentException("Unknown client " + client);
    }
}
