package com.obdelia.car.view.list;

/**
 * Drives a play list view (PlayListView keeps a field of this type).
 */
public interface PlayListController {
}
