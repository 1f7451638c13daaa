package net.lanranor.contentmanager;

import net.lanranor.database.InsertionContentManager;
import net.lanranor.database.model.ralf.RawBlacklist;
import net.lanranor.model.Entity;

// Stores a block (mode = blocked kind, link = its id) in the entity's event.
public class BlacklistManager {

    // A later call for the same mode and link replaces this one.
    public static synchronized void saveActionAsync(Entity entity, String mode, String link, int active) {
        RawBlacklist blacklist = new RawBlacklist();
        blacklist.mode = mode;
        blacklist.link = link;
        blacklist.active = active;
        // Uses BookmarkManager's rule: the id of the matching row in the event, else a new
        // negative id.
        blacklist.id = BookmarkManager.localId("blacklist", "mode = ? AND link = ?", entity.getEventSlug(), mode, link);
        InsertionContentManager.INSTANCE.manageBlacklist(InsertionContentManager.INSTANCE.createListItem(blacklist), entity.getEventSlug());
    }
}
