package com.taltator.airisdk.core.fragment;

import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.taltator.airisdk.core.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Asks for the birth year: a year list (this year back to 1900, nothing chosen at first) and a
 * next button that hands the chosen year ("" when none) to the caller.
 */
public class BirthdayFragment extends AbsFragment {

    private String mode;
    private OnNextCallBack onNextCallBack;

    public interface OnNextCallBack {
        void onNext(String birthYear, String mode);
    }

    /**
     * @param mode  handed back with the year
     * @param extra caller data, not shown
     */
    public void setOnNextCallBack(String mode, String extra, OnNextCallBack onNextCallBack) {
        this.mode = mode;
        this.onNextCallBack = onNextCallBack;
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_birthday;
    }

    @Override
    protected void initView(View view) {
        Spinner spYear = view.findViewById(R.id.sp_birthday_year);
        // Item 0 is the "no year chosen" label.
        List<String> years = new ArrayList<>();
        years.add(getString(R.string.birthday_year_none));
        for (int year = Calendar.getInstance().get(Calendar.YEAR); year >= 1900; year--) {
            years.add(String.valueOf(year));
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, android.R.layout.simple_spinner_item, years);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spYear.setAdapter(adapter);
        view.findViewById(R.id.btn_birthday_close).setOnClickListener(v -> finish());
        view.findViewById(R.id.btn_birthday_next).setOnClickListener(v ->
                onNextCallBack.onNext(spYear.getSelectedItemPosition() > 0 ? (String) spYear.getSelectedItem() : "", mode));
    }
}
