package com.galtebex.asxi.airshowlib.diag;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.galtebex.asxi.airshowlib.NativeInterface;

/**
 * Shows the engine's discovery information as a table, read again every five seconds while the
 * view is in a window. The string holds rows ending with '}' and cells separated by '{', as the
 * diagnostics page reads it.
 */
public class DiscoveryInfoLayout extends ScrollView
{
	private TableLayout m_Table;
	private String m_strDiscoveryString = null;
	private Handler m_UpdateHandler = new Handler();

	private Runnable m_UpdateTask = new Runnable()
	{
		public void run()
		{
			updateData();
			m_UpdateHandler.postDelayed(this, 5000);
		}
	};

	public DiscoveryInfoLayout(Context context)
	{
		super(context);
		setBackgroundColor(Color.BLACK);
		m_Table = new TableLayout(context);
		m_Table.setStretchAllColumns(true);
		addView(m_Table);
	}

	private void updateData()
	{
		String discoveryInfo = NativeInterface.getDiscoveryInfo();
		if (discoveryInfo == null)
		{
			discoveryInfo = "";
		}
		// The rows are rebuilt only when the string changes.
		if (discoveryInfo.equals(m_strDiscoveryString))
		{
			return;
		}
		m_strDiscoveryString = discoveryInfo;
		m_Table.removeAllViews();

		for (String row : discoveryInfo.split("\\}"))
		{
			if (row.isEmpty())
			{
				continue;
			}
			TableRow tableRow = new TableRow(getContext());
			for (String cell : row.split("\\{"))
			{
				TextView text = new TextView(getContext());
				text.setTextColor(Color.WHITE);
				text.setPadding(10, 5, 10, 5);
				text.setText(cell);
				tableRow.addView(text);
			}
			m_Table.addView(tableRow);
		}
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		m_UpdateHandler.post(m_UpdateTask);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		m_UpdateHandler.removeCallbacks(m_UpdateTask);
		super.onDetachedFromWindow();
	}
}
