package tori.tori.tetsu.treasureseeker;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

/**
 * History screen: the saved plays, newest first. A row's item id is the record's id.
 */
public class HistoryActivity extends AppCompatActivity {
    // 種類別お宝数の表示名（スコア1〜5の順）
    private final int[] typeNames = {R.string.text_coin, R.string.text_gem, R.string.text_ring, R.string.text_gold, R.string.text_chest};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);

        DBRecordAdapter dbAdapter = new DBRecordAdapter(this);
        dbAdapter.open();
        ArrayList<RecordData> records = dbAdapter.loadRecords();
        dbAdapter.close();

        ListView listView = (ListView)findViewById(R.id.historyListView);
        listView.setAdapter(new ArrayAdapter<RecordData>(this, android.R.layout.simple_list_item_1, records) {
            @Override
            public long getItemId(int position) {
                return getItem(position).id;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView textView = (TextView)super.getView(position, convertView, parent);
                textView.setText(recordText(getItem(position)));
                return textView;
            }
        });
    }

    // 一件分の記録の表示文字列
    private String recordText(RecordData record) {
        long seconds = record.walkedTime / 1000;
        String text = getString(R.string.text_history_row,
                new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.getDefault()).format(record.startDateTime),
                record.treasureCount, record.totalScore, (int)record.walkedLength,
                String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        text += "\n";
        for( int i = 1; i <= 5; i++ ){
            text += getString(typeNames[i - 1]) + ": " + record.treasureTypeCountMap.get(i) + "  ";
        }
        return text.trim();
    }
}
