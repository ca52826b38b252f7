/*
 * Places, moves and tracks treasure markers on a Google map around the player's position, and
 * fills in the play record. createTreasures scatters new treasures at random distances and
 * headings and uses calcScore to pick each type from treasureTypeMap; replaceTreasures and
 * rotateTreasures move the existing ones. Each position update goes through checkTreasures, which
 * adds up walked distance, speed, heading and the route, and returns the nearest treasure once it
 * is within captureDistance. foundTreasure scores a caught treasure, and finishTreasure greys it
 * out and keeps it in finishedTreasures so later placements avoid its spot. Selection and the
 * "new" badge are separate overlay markers held in selectMarker and newMarker.
 */
package tori.tori.tetsu.treasureseeker;

import android.app.Activity;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.SphericalUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class TreasureManager {
    /**
     * Static, so every instance shares one record; each constructor call replaces it.
     */
    public static RecordData record;
    public int treasureCount = 0;
    public double walkedLength = 0.0;
    public int totalScore = 0;
    public Activity activity;
    public GoogleMap googleMap;
    public LatLng lastPosition;               // 前回の現在位置
    /**
     * Heading in degrees from the previous fix to the current one, as returned by
     * SphericalUtil.computeHeading.
     */
    public double yourOrientation;            // 進行方向角度
    public Treasure nearestTreasure;          // 一番近いお宝
    public Treasure foundTreasure;            // 発見したお宝
    public Treasure selectedTreasure;         // 選択したお宝
    public ArrayList<Treasure> treasures;     // 複数のお宝
    public ArrayList<Treasure> finishedTreasures;  // すでに捕まえたお宝
    public ArrayList<LatLng> routePositions;  // プレイの軌跡
    public long lastTime = 0;                 // 前回の現在時刻
    /**
     * Speed in km/h, set to 0 when a fix repeats the previous coordinates.
     */
    public double yourSpeed = 0.0;            // 現在速度
    public int captureDistance = 50;          // アイテム取得可能距離
    public boolean markerAnimation = true;    // マーカー登場の際はアニメーションを使用する
    public int maxScore = 5;                  // お宝の最大スコア
    /**
     * Raised by one per caught treasure; calcScore uses it to make higher scores more likely.
     */
    public int rank = 0;                      // 現在の順位
    public boolean scoreByRank = true;        // ランク別ごとの点数にする
    public int creationCounter = 0;           // 宝の生成数カウント
    /**
     * Keys run 1 to 5, matching the scores calcScore returns when scoreByRank is set.
     */
    public Map<Integer, TreasureType> treasureTypeMap;// スコアをキーとした宝情報マップ
    public double routeThreshold = 10.0;      // 軌跡を記録する閾値（連続してこの距離未満の移動の場合は記録しない）
    public Marker newMarker;                  // 新しい宝のマーカー
    public Marker selectMarker;               // 選択した宝のマーカー
    Random rnd = new Random();

    TreasureManager(Activity activity,GoogleMap googleMap){
        record = new RecordData();
        this.activity = activity;
        this.googleMap = googleMap;
        treasures = new ArrayList<>();
        finishedTreasures = new ArrayList<>();
        routePositions = new ArrayList<>();
        // The record holds this same list, so every point addRoute appends also ends up in the
        // saved record.
        record.routePositions = routePositions;
        treasureTypeMap = new HashMap<>();
        // お宝種類情報
        TreasureType tt = new TreasureType(1,activity.getString(R.string.text_coin),R.drawable.coin,R.drawable.coin_g);
        treasureTypeMap.put(tt.score, tt);
        tt = new TreasureType(2,activity.getString(R.string.text_gem),R.drawable.gem,R.drawable.gem_g);
        treasureTypeMap.put(tt.score, tt);
        tt = new TreasureType(3,activity.getString(R.string.text_ring),R.drawable.ring2,R.drawable.ring2_g);
        treasureTypeMap.put(tt.score, tt);
        tt = new TreasureType(4,activity.getString(R.string.text_gold),R.drawable.gold,R.drawable.gold_g);
        treasureTypeMap.put(tt.score, tt);
        tt = new TreasureType(5,activity.getString(R.string.text_chest),R.drawable.box4_2,R.drawable.box4_2_g);
        treasureTypeMap.put(tt.score, tt);

    }

    public Treasure addTreasure(Marker marker,TreasureType trType){
        Treasure newTreasure = new Treasure(marker.getPosition(),marker);
        newTreasure.treasureType = trType;
        treasures.add(newTreasure);

        creationCounter ++ ;
        newTreasure.id = creationCounter;
        marker.setTitle(activity.getString(R.string.str_treasure_id)+":"+newTreasure.id);
        return newTreasure;
    }

    /**
     * The marker is shown 1000 screen pixels above its real spot and drops back with a bounce over
     * 2 seconds. The Handler binds to the calling thread's Looper, so this must run on a thread
     * that has one, such as the UI thread.
     */
    public Treasure addTreasureAnimation(final Marker marker,TreasureType trType){

        final Handler handler = new Handler();
        final long start = SystemClock.uptimeMillis();
        final Projection proj = googleMap.getProjection();
        // Captured before the first frame runs, so addTreasure below still reads the final
        // position: the posted Runnable has not executed yet when addTreasure is called.
        final LatLng markerLatLng = marker.getPosition();
        final Point startPoint = proj.toScreenLocation(markerLatLng);
        startPoint.offset(0,-1000);
        final LatLng startLatLng = proj.fromScreenLocation(startPoint);
        final long duration = 2000;

        final Interpolator interpolator = new BounceInterpolator();

        handler.post(new Runnable() {
            @Override
            public void run() {
                long elapsed = SystemClock.uptimeMillis() - start;
                // For elapsed times past the duration the fraction goes beyond 1; the t < 1.0
                // check then stops reposting.
                float t = interpolator.getInterpolation((float) elapsed / duration);
                double lng = t * markerLatLng.longitude + (1 - t)
                        * startLatLng.longitude;
                double lat = t * markerLatLng.latitude + (1 - t)
                        * startLatLng.latitude;
                marker.setPosition(new LatLng(lat, lng));

                if (t < 1.0) {
                    // Post again 16ms later.
                    handler.postDelayed(this, 16);
                }
            }
        });
        // Sets the exact target 10 ms after the animation should end, in case the last frame
        // stopped short of it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                marker.setPosition(markerLatLng);
            }
        } , duration+10);

        return addTreasure(marker,trType);
    }

    // ランダムな位置に複数のお宝を生成する
    public ArrayList<Treasure> createTreasures(LatLng yourPosition,int count,int minDistance, int maxDistance,boolean sectorFlg,int treasureRadius,int zoomMarker){

        // With sectorFlg, each treasure goes in its own slice of width baseW starting here. For
        // example, count 3 gives 120-degree slices starting at baseDir, baseDir+120 and
        // baseDir+240, taken modulo 360.
        int baseDir = rnd.nextInt(360); //方角の中心

        ArrayList<Treasure> trlist = new ArrayList<>();

        int baseW = 360/count;

        for( int i=0; i< count; i++) {


            if( baseDir >= 360 ){
                baseDir -= 360;
            }

            int ras;
            int dir;
            LatLng newPosition;
            boolean overlay=false;

            // 衝突判定（距離が重なるお宝は再度位置を設定する）
            while(true) {
                // ランダムな距離を設定する
                ras = rnd.nextInt(maxDistance - minDistance) + minDistance;
                if (sectorFlg) {
                    // 扇形分散時は基準範囲内でランダムに角度を設定
                    dir = rnd.nextInt(baseW) + baseDir;
                    if (dir >= 360) {
                        dir -= 360;
                    }
                } else {
                    dir = rnd.nextInt(360);
                }
                newPosition = SphericalUtil.computeOffset(yourPosition, ras, dir);

                // A radius of 0 turns off the spacing check, so the first random spot is kept.
                if (treasureRadius == 0) {
                    break;
                }

                // 他のお宝と距離を比較する
                overlay = false;
                // treasures already holds the ones added earlier in this same call, so new
                // treasures are also spaced from each other.
                for( Treasure t : treasures){
                    double dis = SphericalUtil.computeDistanceBetween(t.position,newPosition);
                    if( dis < treasureRadius ){
                        overlay = true;
                        break;
                    }
                }
                // 完了済みの宝も確認
                for( Treasure t : finishedTreasures){
                    double dis = SphericalUtil.computeDistanceBetween(t.position,newPosition);
                    if( dis < treasureRadius ){
                        overlay = true;
                        break;
                    }
                }

                if (overlay == false) {
                    baseDir += baseW;
                    break;
                }
                // A rejected spot shifts the slice by 10 degrees before the next try, so retries
                // search nearby headings.
                baseDir += 10;
            }

            // ランダムにスコアと種類を設定する
            int score = calcScore();
            TreasureType trType = treasureTypeMap.get(score);
            // A zoomMarker of -1 means use the type's own icon; any other value is used as the
            // drawable resource for every marker.
            int mark = (zoomMarker==-1)?trType.icon:zoomMarker;
            BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(mark);

            Marker treasureMarker = googleMap.addMarker(new MarkerOptions()
                    .position(newPosition)
                    .title(activity.getString(R.string.icon_treasure))
                    .icon(bd)
                    .anchor(0.5f, 0.5f));
            // アニメーションを使う場合
            Treasure t;

            if (markerAnimation) {
                t = addTreasureAnimation(treasureMarker,trType);
            } else {
                t = addTreasure(treasureMarker,trType);
            }
            // 自分の位置からの距離（開始時）
            t.startDistance = ras;
            trlist.add(t);
        }
        return trlist;
    }

    // ランダムな位置に複数のお宝を再配置する
    public ArrayList<Treasure> replaceTreasures(LatLng yourPosition, boolean sectorFlg,int treasureRadius){

        int baseDir = rnd.nextInt(360); //方角の中心

        ArrayList<Treasure> trlist = new ArrayList<>();

        //選択解除
        setNewTreasureMarker(null);
        selectTreasure(null);

        // お宝の位置を再設定する
        for( Treasure oldT : treasures){

            if( baseDir >= 360 ){
                baseDir -= 360;
            }

            int dir;
            LatLng newPosition;
            boolean overlay=false;

            // 衝突判定（距離が重なるお宝は再度位置を設定する）
            while(true) {

                if (sectorFlg) {
                    // 扇形分散時は基準範囲内でランダムに角度を設定
                    dir = rnd.nextInt(120) + baseDir;
                    if (dir >= 360) {
                        dir -= 360;
                    }
                } else {
                    dir = rnd.nextInt(360);
                }
                newPosition = SphericalUtil.computeOffset(yourPosition, oldT.startDistance, dir);

                if (treasureRadius == 0) {
                    break;
                }

                // 他のお宝と距離を比較する
                overlay = false;
                for (Treasure t : trlist) {
                    double dis = SphericalUtil.computeDistanceBetween(t.position, newPosition);
                    if (dis < treasureRadius) {
                        overlay = true;
                        break;
                    }
                }
                // 完了済みの宝も確認
                for( Treasure t : finishedTreasures){
                    double dis = SphericalUtil.computeDistanceBetween(t.position,newPosition);
                    if( dis < treasureRadius ){
                        overlay = true;
                        break;
                    }
                }
                if (overlay == false) {
                    baseDir += 120;
                    break;
                }
                baseDir += 10;
            }

            oldT.marker.setPosition(newPosition);
            oldT.position = newPosition;
            trlist.add(oldT);
        }

        return trlist;
    }

    // 現在位置を中心にお宝を回転させる
    public ArrayList<Treasure> rotateTreasures(LatLng yourPosition, double degree){

        ArrayList<Treasure> trlist = new ArrayList<>();

        //選択解除
        setNewTreasureMarker(null);
        selectTreasure(null);

        // Each treasure keeps its distance from the player and has its heading shifted by degree.
        for( Treasure oldT : treasures ){
            oldT.position = rotateMarker(yourPosition,oldT.marker,degree);
            trlist.add(oldT);
        }
        return trlist;
    }

    @NonNull
    private LatLng rotateMarker(LatLng yourPosition, Marker marker, double degree) {
        LatLng mPosition = marker.getPosition();
        double distance = SphericalUtil.computeDistanceBetween(yourPosition, mPosition);
        // The heading is cut to whole degrees, so each rotation can drop up to a degree of
        // precision.
        int direction = (int) SphericalUtil.computeHeading(yourPosition,mPosition);
        LatLng newPosition;
        direction += degree;
        if( direction >= 360 ){
            direction -= 360;
        }

        newPosition = SphericalUtil.computeOffset(yourPosition, distance, direction);
        marker.setPosition(newPosition);
        return newPosition;
    }

    //ランクによるスコア・種類の決定
    private int calcScore(){
        int score;
        if( !scoreByRank ){
            score = rnd.nextInt(maxScore) + 1;
            return score;
        }

        int n = rnd.nextInt(100) + 1;

        //初期状態での確率
        if( n < rank+1){
            score = 5; //MAX
        } else if ( n < rank*2+3){
            score = 4; //レア
        } else if ( n < rank*3+5){
            score = 3; //普通
        } else if ( n < 10+rank*5){
            score = 2; //ちょっとレア
        } else {
            score = 1; //いつもの
        }

        return score;
    }

    // コイン表示の可能性があれば更新する
    public Treasure checkTreasures(LatLng yourPosition){
        long nowTime = new Date().getTime();

        // 止まっているときは処理しない
        if( lastPosition != null && (yourPosition.latitude == lastPosition.latitude && yourPosition.longitude == lastPosition.longitude) ){
            lastTime = nowTime;
            yourSpeed = 0.0;
            return null;
        }
        // 歩いた距離を計測（停止時は距離を加算しない）
        if( lastPosition != null ) {
            double dis = SphericalUtil.computeDistanceBetween(yourPosition, lastPosition);
            walkedLength += dis;
            addRoute(yourPosition);
            yourOrientation = SphericalUtil.computeHeading(lastPosition,yourPosition);
            if( lastTime > 0 && nowTime > lastTime ){
                // 距離[m]を時間[hour]で割り、キロに変換（(dis/1000) / (timeMills/3600000) m->km time:millesecond->hour)
                yourSpeed = ((dis/1000)/((nowTime - lastTime)/3600000.0));
            }
        }
        lastPosition = yourPosition;

        lastTime = nowTime;
        // Cleared before the search so an empty list leaves it null.
        nearestTreasure = null; //前回情報をリセットする
        if( treasures.size() == 0 ){
            return null;
        }
        // 一番近いお宝を探す
        double shortestDistance = 0.0;
        for( Treasure thisTreasure : treasures){
            if( thisTreasure == null ) continue;
            thisTreasure.distance = SphericalUtil.computeDistanceBetween(yourPosition,thisTreasure.position);
            thisTreasure.direction = SphericalUtil.computeHeading(yourPosition, thisTreasure.position);
            if( shortestDistance == 0.0 || thisTreasure.distance < shortestDistance ){
                nearestTreasure = thisTreasure;
                shortestDistance = nearestTreasure.distance;
            }
        }
        // Returns the nearest treasure only when it is within captureDistance metres (50 by
        // default); otherwise returns null, though nearestTreasure is still set.
        if( shortestDistance <= captureDistance ){
            return nearestTreasure;
        }
        return null;
    }

    // お宝を捕まえた際の処理
    public void foundTreasure(Treasure tre){
        //新しい宝マーカーが追加されている場合は消去する
        if( newMarker != null ){
            newMarker.remove();
            newMarker = null;
        }
        treasureCount ++;
        // The score comes from the treasure's type, so the points added match the type picked by
        // calcScore when the treasure was created.
        int score = tre.treasureType.score;
        totalScore += score;
        rank ++;
        foundTreasure = tre;
        // Clears any selection overlay.
        selectTreasure(null);

        // 獲得宝記録
        TreasureRecord treasureRecord = new TreasureRecord();
        treasureRecord.position = tre.position;
        treasureRecord.treasureType = tre.treasureType;
        treasureRecord.capturedDateTime = new Date();
        record.treasureRecords.add(treasureRecord);
        // Reads the current count for this score and stores it back plus one.
        record.treasureTypeCountMap.put(score,record.treasureTypeCountMap.get(score)+1);

    }

    /**
     * Removes active markers and overlays from the map, but leaves finishedTreasures, their grey
     * markers and the record untouched.
     */
    public void clearTreasures() {
        for (Treasure t : treasures) {
            t.marker.remove();
        }
        if( newMarker != null ) {
            newMarker.remove();
            newMarker = null;
        }
        if( selectMarker != null ) {
            selectMarker.remove();
            selectMarker = null;
        }
        treasures.clear();
        selectedTreasure = null;
        nearestTreasure = null;

    }

    /**
     * Only detaches the treasure from the map and the active list; it is not added to
     * finishedTreasures here.
     */
    public void removeTreasure(Treasure treasure) {
        treasure.marker.remove();
        treasures.remove(treasure);
    }

    // お宝を選択する
    public Treasure selectTreasure(Marker selectMarker){

        // 前回選択情報を削除
        if( this.selectMarker != null ){
            this.selectMarker.remove();
            this.selectMarker = null;
        }

        if( selectMarker == null ){
            selectedTreasure = null;
            return null;
        }

        Treasure t = findTreasureByMarker(selectMarker);

        if( t == null ){
            selectedTreasure = null;
            return null;
        }

        selectedTreasure = t;
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.select);

        this.selectMarker = googleMap.addMarker(new MarkerOptions()
                .position(t.position)
                .title("select")
                .icon(bd)
                .anchor(0.5f, 0.75f));

        return t;

    }

    // お宝の選択を切り替える
    public Treasure toggleSelectTreasure(Marker newTreasureMarker,TreasureToggleInterface tti){

        if( newTreasureMarker == null ){
            selectTreasure(null);
            return null;
        }

        // 新規マーカーの場合は、最新のお宝情報を取得する
        if( this.newMarker != null && newTreasureMarker.getId().equals(this.newMarker.getId()) ){
            // Assumes the badged treasure is the most recently added one, which is the last in
            // treasures.
            newTreasureMarker = treasures.get(treasures.size()-1).marker;
        }

        if( this.selectMarker != null && newTreasureMarker.getId().equals(this.selectMarker.getId()) ) {
            if( this.selectedTreasure != null ){
                newTreasureMarker = this.selectedTreasure.marker;
            }
        }

        //選択中のお宝をオフにする
        if( this.selectedTreasure != null
                && newTreasureMarker.getId().equals(this.selectedTreasure.marker.getId())){
            selectTreasure(null);
            if (tti != null) {
                tti.toggleTreasureSelect(null);
            }
            return null;
        }
        Treasure t = selectTreasure(newTreasureMarker);
        if (tti != null) {
            tti.toggleTreasureSelect(t);
        }
        return t;

    }

    /**
     * Matches by marker id and searches only active treasures, so finished ones are never found.
     */
    public Treasure findTreasureByMarker(Marker target){
        for (Treasure t : treasures) {
            if( t.marker.getId().equals(target.getId()) ) {
                return t;
            }
        }
        return null;
    }

    // 宝を捕まえたアイテムを完了にする（再表示されないようにする）
    public void finishTreasure(Treasure treasure){

        // 見た目の再作成（使用済のアイコンに差し替える）
        removeTreasure(treasure);
        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(treasureTypeMap.get(treasure.treasureType.score).grayIcon);
        treasure.marker = googleMap.addMarker(new MarkerOptions()
                .position(treasure.position)
                .title(activity.getString(R.string.icon_found_treasure))
                .icon(bd)
                .anchor(0.5f, 0.5f));

        // 完了済みの宝として登録
        finishedTreasures.add(treasure);

    }

    // プレイの軌跡を記録する
    public void addRoute(LatLng position){
        int allSize = routePositions.size();
        if( allSize > 0 ) {
            // 近い位置ならスキップする
            double dis = SphericalUtil.computeDistanceBetween(position, routePositions.get(allSize - 1));
            if (dis < routeThreshold) {
                return;
            }
        }
        routePositions.add(position);

    }

    // プレイ結果を保存する（終了ボタンを押下時に保存する処理用）
    public void  saveRecord(){
        // Does nothing until startDateTime has been set on the record.
        if( record == null || record.startDateTime == null ) return;

        record.endDateTime = new Date();
        record.treasureCount = treasureCount;
        record.totalScore = totalScore;
        record.walkedLength = walkedLength;
        // Play time in milliseconds between start and end.
        record.walkedTime = record.endDateTime.getTime() - record.startDateTime.getTime();

    }

    // 新しく増えた宝のマーカーを作成する
    public void setNewTreasureMarker(Treasure makeTr){
        // 前回分は消す
        if( newMarker != null ){
            newMarker.remove();
        }

        if( makeTr == null ) {
            return;
        }

        BitmapDescriptor bd = BitmapDescriptorFactory.fromResource(R.drawable.newi2);
        newMarker = googleMap.addMarker(new MarkerOptions()
                .position(makeTr.position)
                .title("new")
                .icon(bd)
                .anchor(0.25f, 0.5f));

    }

    // 距離倍率を取得する
    public float getDistanceRate(){
        // The rate is stored as a string preference, default "1.0"; a value that is not a number
        // makes parseFloat throw NumberFormatException.
        return Float.parseFloat(PreferenceManager.getDefaultSharedPreferences(activity).getString("distance_rate", "1.0"));
    }
}
