package jp.or.evnedor.scoopbox.services;

import jp.or.evnedor.scoopbox.models.CurrentPostSettings;

/**
 * Where a post form keeps its unsent input between visits.
 */
public interface CurrentPostSettingsStore {
    boolean isAvailable();

    void clear();

    CurrentPostSettings getCurrentPostSettings();

    void setCurrentPostSettings(CurrentPostSettings settings);
}
