/*
 * One captured treasure's type, position and capture time, appended to RecordData.treasureRecords
 * by foundTreasure.
 */
package tori.tori.tetsu.treasureseeker;

import com.google.android.gms.maps.model.LatLng;

import java.util.Date;

public class TreasureRecord {
    public LatLng position;              //お宝位置座標
    public TreasureType treasureType;    //お宝タイプ
    public Date capturedDateTime;        //獲得日時
}
