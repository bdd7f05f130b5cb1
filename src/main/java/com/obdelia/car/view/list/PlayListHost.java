/*
 * Declares only the nested row-tap listener; position is the tapped row.
 */
package com.obdelia.car.view.list;

/**
 * What holds a play list view: told which row was tapped.
 */
public interface PlayListHost {

    interface ItemClickListener {
        void onItemClick(int position);
    }
}
