/*
 * Callback that toggleSelectTreasure calls with the newly selected treasure, or with null on
 * deselection.
 */
package tori.tori.tetsu.treasureseeker;

import java.util.EventListener;

public interface TreasureToggleInterface extends EventListener {

    /**
     *  宝アイコンがタップされた際の処理
     */
    void toggleTreasureSelect(Treasure treasure);
}
