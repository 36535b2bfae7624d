/*
 * Binds each TestResultModel to a result cell with ten columns, reusing cells through a ViewHolder
 * stored as the view's tag. The last list position is treated as the totals row: it shows "TOT",
 * has no area or resolution, is always light blue and never gets warning colours. The result
 * columns are filled only once a row has a nonzero test time. Regular rows then flag zero bytes,
 * any failures, any retries and tests slower than 20 s.
 */
package com.galtebex.asxi.airshowlib.diag.networktest;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.R;

import java.util.List;

public class TestResultArrayAdapter extends ArrayAdapter<TestResultModel>
{
    private final Activity _context;
    /**
     * The same list object the activity fills, so changes the worker makes appear after
     * notifyDataSetChanged.
     */
    private final List<TestResultModel> _list;

    public TestResultArrayAdapter(Activity context, List<TestResultModel> list)
    {
        super(context, R.layout.network_test_result_cell, list);
        _context = context;
        _list = list;
    }

    static class ViewHolder
    {
        protected LinearLayout _parent;
        protected TextView _num;
        protected TextView _area;
        protected TextView _res;
        protected TextView _files;
        protected TextView _bytes;
        protected TextView _time;
        protected TextView _bps;
        protected TextView _fails;
        protected TextView _retries;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view;
        if (convertView == null)
        {
            // Inflated with no parent, so the root layout params in the cell XML are not applied
            // from the list.
            view = _context.getLayoutInflater().inflate(R.layout.network_test_result_cell, null);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder._parent = (LinearLayout) view.findViewById(R.id.nbtr_parent);
            viewHolder._num = (TextView) view.findViewById(R.id.nbtr_num);
            viewHolder._area = (TextView) view.findViewById(R.id.nbtr_area);
            viewHolder._res = (TextView) view.findViewById(R.id.nbtr_res);
            viewHolder._files = (TextView) view.findViewById(R.id.nbtr_files);
            viewHolder._bytes = (TextView) view.findViewById(R.id.nbtr_bytes);
            viewHolder._time = (TextView) view.findViewById(R.id.nbtr_time);
            viewHolder._bps = (TextView) view.findViewById(R.id.nbtr_bps);
            viewHolder._fails = (TextView) view.findViewById(R.id.nbtr_fails);
            viewHolder._retries = (TextView) view.findViewById(R.id.nbtr_retries);
            // The holder keeps the view lookups, so recycled views skip findViewById.
            view.setTag(viewHolder);
        }
        else
        {
            view = convertView;
        }

        ViewHolder holder = (ViewHolder) view.getTag();
        TestResultModel resultModel = _list.get(position);

        // The totals line is light blue, in-progress lines are green, and every other alternate regular line is gray.
        // The overall container parent LinearLayout is set with all the normal children picking up their parent's background.
        if (position == _list.size() - 1)
        {
            holder._parent.setBackgroundColor(0xFFCAE1FF);
        }
        else if (resultModel.isTestInProgress())
        {
            holder._parent.setBackgroundColor(0xFF33FF33);
        }
        else if ((position % 2) == 0)
        {
            holder._parent.setBackgroundColor(0xFFE0E0E0);
        }
        else
        {
            holder._parent.setBackgroundColor(0xFFFFFFFF);
        }

        if (position < (_list.size() - 1))
        {
            // Regular line, not the totals line.
            holder._num.setText(Integer.toString(position + 1));
            holder._area.setText(resultModel.getArea());
            holder._res.setText(Float.toString(resultModel.getResolution()));
        }
        else
        {
            // It's the totals line.
            holder._num.setText("TOT");
            holder._area.setText("");
            holder._res.setText("");
        }

        // Clear any warning colours left on a recycled row so the cells show the parent's background.
        holder._bytes.setBackgroundColor(0x00000000);
        holder._fails.setBackgroundColor(0x00000000);
        holder._retries.setBackgroundColor(0x00000000);
        holder._time.setBackgroundColor(0x00000000);

        // Display the test results if the test has been run.
        if (resultModel.isTestCompleted())
        {
            holder._files.setText(Integer.toString(resultModel.getFileCount()));
            holder._bytes.setText(resultModel.getBytesDownloadedString());
            holder._time.setText(resultModel.getTestTimeString());
            holder._bps.setText(resultModel.getBytesPerSecondString());
            holder._fails.setText(Integer.toString(resultModel.getFailCount()));
            holder._retries.setText(Integer.toString(resultModel.getRetryCount()));

            // Set the cell background to red (retries orange) if something bad happened.
            if (position < (_list.size() - 1))
            {
                // Warnings apply to regular rows only, so a totals row with retries stays light
                // blue.
                if (resultModel.getBytesDownloaded() == 0)
                {
                    holder._bytes.setBackgroundColor(0xFFFF3333);
                }

                if (resultModel.getFailCount() > 0)
                {
                    holder._fails.setBackgroundColor(0xFFFF3333);
                }

                if (resultModel.getRetryCount() > 0)
                {
                    holder._retries.setBackgroundColor(0xFFFF7F33);
                }

                // Threshold in milliseconds: a test longer than 20 s is marked red.
                if (resultModel.getTestTimeMs() > 20000)
                {
                    holder._time.setBackgroundColor(0xFFFF3333);
                }
            }
        }
        else
        {
            // Clear the cell data
            holder._files.setText("");
            holder._bytes.setText("");
            holder._time.setText("");
            holder._bps.setText("");
            holder._fails.setText("");
            holder._retries.setText("");
        }

        return view;
    }
}
