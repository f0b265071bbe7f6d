/*
 * Shows a plain ListView of help questions whose answers expand and collapse on tap. HelpAdapter
 * splits one string array into question and answer pairs, keeps an expanded flag per item and
 * rebuilds rows through HelpItemView. A tap flips the flag and refreshes the list.
 */
package com.fenvidor.media.gifmaker.setting;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvidor.media.gifmaker.R;

public class HelpListActivity extends Activity {

	ListView listView;
	HelpAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		adapter = new HelpAdapter(this);
		listView = new ListView(this);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				((HelpAdapter) parent.getAdapter()).toggleExpanded(position);
			}
		});
		setContentView(listView);
	}

	/**
	 * Holds three parallel arrays indexed by list position: questions, answers and expanded flags.
	 */
	class HelpAdapter extends BaseAdapter {

		private Context context;
		private String[] questions;
		private String[] answers;
		private boolean[] expanded;
		int itemHeight;
		int itemPaddingLeft;

		public HelpAdapter(Context ctx) {
			context = ctx;
			String[] QA = ctx.getResources().getStringArray(R.array.help_qa);

			// The array must alternate question and answer, so an odd length is rejected before
			// any row exists.
			if ((QA.length % 2) != 0) {
				throw new IllegalArgumentException("Qustions and Answers must be the same size.");
			}
			questions = new String[QA.length / 2];
			answers = new String[QA.length / 2];
			expanded = new boolean[QA.length / 2];
			// Even entries are questions and odd ones answers: with 6 strings there are 3 rows,
			// and row 1 takes QA[2] and QA[3].
			for (int i = 0; i < questions.length; i++) {
				questions[i] = QA[i * 2];
				answers[i] = QA[i * 2 + 1];
				expanded[i] = false;
			}

			// Reads the theme's preferred list item height and left padding in pixels, with 0 when
			// an attribute is missing, and then recycles the TypedArray.
			TypedArray typedArray = HelpListActivity.this.obtainStyledAttributes(android.R.style.Theme, new int[] { android.R.attr.listPreferredItemHeight, android.R.attr.expandableListPreferredItemPaddingLeft });
			itemHeight = typedArray.getDimensionPixelSize(0, 0);
			itemPaddingLeft = typedArray.getDimensionPixelSize(1, 0);
			typedArray.recycle();
		}

		public void toggleExpanded(int position) {
			expanded[position] = !expanded[position];
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return questions.length;
		}

		@Override
		public Object getItem(int position) {
			// The position itself serves as both the item and its id.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HelpItemView itemView;
			// Rows are reused by the ListView, so a recycled view must have its text and answer
			// visibility reset for the new position.
			if (convertView == null) {
				itemView = new HelpItemView(context, questions[position], answers[position], expanded[position]);
			} else {
				itemView = (HelpItemView) convertView;
				itemView.setQuestion(questions[position]);
				itemView.setAnswer(answers[position]);
				itemView.setAnswerVisible(expanded[position]);
			}
			return itemView;
		}

	}

	/**
	 * A vertical pair of text views: a bold question and a shaded answer that is hidden with GONE,
	 * so it takes no space, when the row is collapsed.
	 */
	private class HelpItemView extends LinearLayout {

		private TextView questionView;
		private TextView answerView;

		public HelpItemView(Context context, String question, String answer, boolean expanded) {
			super(context);
			setOrientation(LinearLayout.VERTICAL);

			questionView = new TextView(context);
			questionView.setText(question);
			questionView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			questionView.setPadding(12, 12, 12, 12);
			questionView.setTextSize(20);
			questionView.setTypeface(Typeface.DEFAULT_BOLD);
			addView(questionView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

			answerView = new TextView(context);
			answerView.setText(answer);
			answerView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			answerView.setPadding(24, 6, 6, 6);
			answerView.setTextSize(16);
			answerView.setBackgroundColor(Color.parseColor("#88888888"));
			addView(answerView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			answerView.setVisibility((expanded) ? View.VISIBLE : View.GONE);

		}

		public void setQuestion(String q) {
			questionView.setText(q);
		}

		public void setAnswerVisible(boolean v) {
			answerView.setVisibility((v) ? View.VISIBLE : View.GONE);
		}

		public void setAnswer(String a) {
			answerView.setText(a);
		}
	}
}
