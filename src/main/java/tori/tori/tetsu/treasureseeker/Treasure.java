/*
 * Data for one treasure on the map: its marker and position, plus the distance and heading to the
 * player that TreasureManager.checkTreasures refreshes on each location update.
 */
package tori.tori.tetsu.treasureseeker;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class Treasure {
    public int id = 0;                   //ID
    public LatLng position;              //位置座標
    public double distance = 0.0;        //プレイヤーとの距離
    public double direction = 0.0;       //プレイヤーとの相対角度
    public TreasureType treasureType;    //お宝タイプ
    public double startDistance = 0.0;   //開始位置からの距離
    public Marker marker;                //マーカー

    /**
     * id and treasureType are filled in afterward by TreasureManager.addTreasure.
     */
    Treasure(LatLng position,Marker marker){
        this.position = position;
        this.marker = marker;
    }
}
