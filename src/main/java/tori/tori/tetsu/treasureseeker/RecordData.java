/*
 * Holds one play session's results, which TreasureManager fills during play and StartActivity
 * passes to DBRecordAdapter for saving. Counters start at zero, and the per-type map is filled in
 * advance so that increments can read an existing value.
 */
package tori.tori.tetsu.treasureseeker;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class RecordData {
    public int id;                                      // 履歴ID（listView選択時に使用する）
    public Date startDateTime;                          // プレイ開始日時
    public Date endDateTime;                            // プレイ終了日時
    public LatLng startLocation;                        // 開始位置
    public int startRank = 0;                           // 開始時の順位
    public int treasureCount = 0;                       // お宝獲得数
    public int totalScore = 0;                          // 獲得点数合計
    public double walkedLength = 0.0;                   // 歩行距離（m）
    public long walkedTime = 0;                         // 経過時間（ms）
    public ArrayList<LatLng> routePositions;            // プレイの軌跡
    public Map<Integer, Integer> treasureTypeCountMap;  // 種類別お宝数
    public ArrayList<TreasureRecord> treasureRecords;   // 獲得お宝情報

    /**
     * Seeds score keys 1 to 5 with zero so foundTreasure's get(score)+1 always finds a value.
     * routePositions stays null until TreasureManager assigns its own list.
     */
    RecordData(){
        treasureTypeCountMap = new HashMap<>();
        treasureTypeCountMap.put(1, 0);
        treasureTypeCountMap.put(2, 0);
        treasureTypeCountMap.put(3, 0);
        treasureTypeCountMap.put(4, 0);
        treasureTypeCountMap.put(5, 0);
        treasureRecords = new ArrayList<>();
    }
}
