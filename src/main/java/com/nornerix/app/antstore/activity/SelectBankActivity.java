/*
 * Builds a fixed bank list from BANKS, resolving each icon name to a mipmap resource at runtime,
 * and shows it with a SimpleAdapter. A tap returns that row's icon name, bank name and index as
 * bankType with RESULT_OK.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.nornerix.app.antstore.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择开户银行: 返回图标名bankIcon(mipmap), 银行名bankName和类型bankType
 */
public class SelectBankActivity extends BaseActivity {
    /** 图标名, 银行名; 下标即BankType */
    private static final String[][] BANKS = {{"bank_icbc", "中国工商银行"}, {"bank_abc", "中国农业银行"},
            {"bank_boc", "中国银行"}, {"bank_ccb", "中国建设银行"}, {"bank_cmb", "招商银行"}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_bank);
        findViewById(R.id.iv_back).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("选择银行");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] bank : BANKS) {
            Map<String, Object> row = new HashMap<>();
            // getIdentifier returns 0 when no mipmap of that name exists in this package.
            row.put("icon", getResources().getIdentifier(bank[0], "mipmap", getPackageName()));
            row.put("name", bank[1]);
            rows.add(row);
        }
        ListView lv_list = (ListView) findViewById(R.id.lv_list);
        lv_list.setAdapter(new SimpleAdapter(this, rows, R.layout.item_select_bank,
                new String[]{"icon", "name"}, new int[]{R.id.iv_icon, R.id.tv_name}));
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // The rows are built in BANKS order, so position indexes BANKS directly. Tapping
                // the third row returns "中国银行" with bankType 2.
                intent.putExtra("bankIcon", BANKS[position][0]);
                intent.putExtra("bankName", BANKS[position][1]);
                intent.putExtra("bankType", position);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
