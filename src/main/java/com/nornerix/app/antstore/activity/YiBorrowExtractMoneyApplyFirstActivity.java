/*
 * First step of a withdrawal application. The user picks a purpose, an amount and an installment
 * plan, each in a selector screen started for result with codes 0, 1 and 2. onActivityResult
 * stores what each picker returns, updates the matching label, and shows the monthly repayment
 * once rate, amount and months are all non-zero. That figure is computed with the BigDecimal
 * helpers add, mul and div. Next passes only the three chosen ids to the second step. The screen
 * stays in MineApplication.tempactivities from onCreate until onDestroy.
 */
package com.nornerix.app.antstore.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.nornerix.app.antstore.R;
import com.nornerix.app.antstore.application.MineApplication;
import com.nornerix.app.antstore.utils.Utils;

import java.math.BigDecimal;

/**
 * 申请提现第一页
 */
public class YiBorrowExtractMoneyApplyFirstActivity extends BaseActivity {
    TextView tv_use, tv_count, tv_back_type, tv_back_money, tv_back_count;
    /**
     * The ids start empty so the Next checks treat an unchosen item as missing; they are the
     * values sent on.
     */
    String uses_id = "", uses_name = "", count_id = "", back_id = "";
    /**
     * Amount in yuan and number of months; zero means not yet chosen and holds back the repayment
     * figure.
     */
    int count_name = 0, back_name = 0;
    /**
     * The rate from the plan picker, applied as a percentage of the amount.
     */
    double back_rate = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yi_borrow_extract_money_apply_first);
        MineApplication.tempactivities.add(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_next).setOnClickListener(this);
        findViewById(R.id.tv_use).setOnClickListener(this);
        findViewById(R.id.tv_count).setOnClickListener(this);
        findViewById(R.id.tv_back_type).setOnClickListener(this);
        findViewById(R.id.iv_tag_left1).setOnClickListener(this);
        findViewById(R.id.iv_tag_left2).setOnClickListener(this);
        findViewById(R.id.iv_tag_left3).setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_title)).setText("取现申请");
        tv_use = (TextView) findViewById(R.id.tv_use);
        tv_count = (TextView) findViewById(R.id.tv_count);
        tv_back_type = (TextView) findViewById(R.id.tv_back_type);
        tv_back_money = (TextView) findViewById(R.id.tv_back_money);
        tv_back_count = (TextView) findViewById(R.id.tv_back_count);
        initData();
    }

    private void initData() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker changes nothing, because data is read only with RESULT_OK.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    uses_id = data.getStringExtra("uses_id");
                    uses_name = data.getStringExtra("uses_name");
                    tv_use.setText(uses_name);
                    break;
                case 1:
                    count_id = data.getStringExtra("count_id");
                    count_name = data.getIntExtra("count_name",0);
                    tv_count.setText(count_name + "元");
                    break;
                case 2:
                    back_id = data.getStringExtra("back_id");
                    back_name = data.getIntExtra("back_name",0);
                    back_rate = data.getDoubleExtra("back_rate",0);
                    tv_back_type.setText(back_name + "个月");
                    tv_back_count.setText(back_name+"");
                    break;
            }
            // This runs after every pick, so the figure appears when the last of the three values
            // arrives and updates when any of them changes. Example: rate 6, amount 1000 and 12
            // months give (6 × 0.01 + 1) × 1000 / 12 = 1060 / 12, which rounds HALF_UP to 88.33.
            // The non-zero months check also keeps div from dividing by zero.
            if(back_rate!=0&&count_name!=0&&back_name!=0){
                tv_back_money.setText(div(mul(add(mul(back_rate, 0.01), 1), count_name), back_name, 2)+"");
            }
        }
    }

    @Override
    protected void onDestroy() {
        MineApplication.tempactivities.remove(this);
        super.onDestroy();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_next:
                // Checks run in page order, and only the first missing choice is reported.
                if (Utils.isEmpty(uses_id)) {
                    Utils.showToast(getContext(), "请选择取现用途");
                } else if (Utils.isEmpty(count_id)) {
                    Utils.showToast(getContext(), "请选择取现金额");
                } else if (Utils.isEmpty(back_id)) {
                    Utils.showToast(getContext(), "请选择分期方式");
                } else {
                    Intent intent = new Intent(this, YiBorrowExtractMoneyApplySecondActivity.class);
                    intent.putExtra("uses_id", uses_id);
                    intent.putExtra("count_id", count_id);
                    intent.putExtra("back_id", back_id);
                    startActivity(intent);
                }
                break;
            case R.id.tv_use:
            case R.id.iv_tag_left1:
                Intent intent = new Intent(this, SelectMoneyPurposeActivity.class);
                intent.putExtra("one", 0);
                startActivityForResult(intent, 0);
                break;
            case R.id.tv_count:
            case R.id.iv_tag_left2:
                Intent countIntent = new Intent(this, SelectMoneyCountActivity.class);
                countIntent.putExtra("one", 0);
                startActivityForResult(countIntent, 1);
                break;
            case R.id.tv_back_type:
            case R.id.iv_tag_left3:
                Intent backTypeIntent = new Intent(this, SelectBackMoneyTypeActivity.class);
                backTypeIntent.putExtra("one", 0);
                startActivityForResult(backTypeIntent, 2);
                break;
        }
    }

    /**
     * 精确加法
     *
     * @param v1    被加数
     * @param v2    加数
     */
    public static double add(double v1, double v2) {
        // Going through Double.toString keeps the short decimal form, so 0.06 enters as exactly
        // 0.06 rather than its binary expansion. The exact sum is then turned back into a double.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * 精确乘法
     *
     * @param v1    被乘数
     * @param v2    乘数
     */
    public static double mul(double v1, double v2) {
        // Same string conversion as add; the exact product is rounded only once, when it becomes a
        // double again.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).doubleValue();
    }
    // 默认除法运算精度
    private static final int DEF_DIV_SCALE = 10;

    /**
     * 精确除法
     * @param v1    被除数
     * @param v2    除数
     * @param scale 精确的小数点后位数
     */
    public static double div(double v1, double v2, int scale) {
        // A negative scale is refused here, while a zero divisor makes BigDecimal.divide throw
        // ArithmeticException.
        if (scale < 0) {
            throw new IllegalArgumentException(
                    "The   scale   must   be   a   positive   integer   or   zero");
        }
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // HALF_UP rounds at the given scale, e.g. 1060 / 12 at scale 2 gives 88.33 and 2 / 3 gives
        // 0.67.
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
