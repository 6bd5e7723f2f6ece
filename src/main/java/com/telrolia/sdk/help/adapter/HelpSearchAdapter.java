/*
 * Shows search results of two kinds, chosen by each model's type. Type 0 gives a plain header row;
 * any other type gives a content row with HTML text, optional extra-info and related-question
 * panels, and solved and unsolved buttons. Row views and holders come from the
 * HelpSearchBaseAdapter helpers, which reuse a recycled view only when it already carries a holder
 * of the same kind. A rating button reports to HelpService.solveQuestion and then disables both
 * buttons. Tapping a related question sends the handler what 1 with that question's id.
 */
package com.telrolia.sdk.help.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrolia.sdk.help.api.HelpQuestionModel;
import com.telrolia.sdk.help.api.HelpSearchModel;
import com.telrolia.sdk.help.service.HelpService;
import com.telrolia.sdk.help.util.HelpUtil;

import java.util.List;

/**
 * The inherited context field is set in the constructor. The base helpers resolve every layout and
 * view id through it, so it must be set before getView runs.
 */
public class HelpSearchAdapter extends HelpSearchBaseAdapter {
	public LayoutInflater inflater;
	public List<HelpSearchModel> contentList;
	
	public Handler handler;
	
	public HelpSearchAdapter(Context context, List<HelpSearchModel> list, 
			Handler handler) {
		this.contentList = list;
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		this.handler = handler;
	}

	@Override
	public int getCount() {
		return contentList.size();
	}

	@Override
	public Object getItem(int position) {
		return contentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final HelpSearchModel search = contentList.get(position);
		// Only 0 gives a header; every other value, not just 1, gives a content row.
		if (search.getType() == 0) {
			// objs[0] is the holder and objs[1] the view to return, which may be a fresh view
			// rather than convertView.
			Object[] objs = getHeaderViewHolder(convertView, inflater, parent);
			SearchViewHolder holder = (SearchViewHolder) objs[0];
			convertView = (View) objs[1];
			holder.idSearchTextView.setText(search.getText());
		} else {
			Object[] objs = getContentViewHolder(convertView, inflater, parent);
			final SearchContentViewHolder holder = (SearchContentViewHolder) objs[0];
			convertView = (View) objs[1];
			// Html.fromHtml turns markup in the result text into styled text.
			holder.idSearchTextView.setText(Html.fromHtml(search.getText()));
			

			// Both panels are made visible first, because a recycled row may have had one hidden
			// for an earlier item.
			holder.idExtraInfoLayout.setVisibility(View.VISIBLE);
			holder.idExtraQuestionLayout.setVisibility(View.VISIBLE);
			if (search.isHiddenExtraInfo()) {
				holder.idExtraInfoLayout.setVisibility(View.GONE);
			}
			if (search.isHiddenExtraQuestion()) {
				holder.idExtraQuestionLayout.setVisibility(View.GONE);
			}
			// A recycled row that was rated earlier had both buttons disabled, so they are enabled
			// again here.
			holder.idSolveBtn.setEnabled(true);
			holder.idUnSolveBtn.setEnabled(true);
			// Their first backgrounds are kept in their tags and put back, so a reused row does not
			// look rated.
			if (holder.idSolveBtn.getTag() == null) {
				holder.idSolveBtn.setTag(holder.idSolveBtn.getBackground());
				holder.idUnSolveBtn.setTag(holder.idUnSolveBtn.getBackground());
			}
			holder.idSolveBtn.setBackground((Drawable) holder.idSolveBtn.getTag());
			holder.idUnSolveBtn.setBackground((Drawable) holder.idUnSolveBtn.getTag());
			holder.idSolveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The value 1 reports a solved question; the unsolved button below sends 2 for
					// the same question id.
					HelpService.solveQuestion(context, search.getQuestionId(), 1, null);

					// Disabling both buttons allows a single rating for each time the row is
					// bound.
					holder.idSolveBtn.setEnabled(false);
					holder.idUnSolveBtn.setEnabled(false);
					holder.idSolveBtn.setBackgroundResource(HelpUtil.getId(context, "telrolia_help_btn_solve_selected", "drawable"));
					holder.idUnSolveBtn.setBackgroundResource(HelpUtil.getId(context, "telrolia_help_btn_unsolve_disable", "drawable"));
				}
			});
			holder.idUnSolveBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					HelpService.solveQuestion(context, search.getQuestionId(), 2, null);
					
					holder.idUnSolveBtn.setEnabled(false);
					holder.idSolveBtn.setEnabled(false);
					holder.idSolveBtn.setBackgroundResource(HelpUtil.getId(context, "telrolia_help_btn_solve_disable", "drawable"));
					holder.idUnSolveBtn.setBackgroundResource(HelpUtil.getId(context, "telrolia_help_btn_unsolve_selected", "drawable"));
				}
			});
			
			// The slots are emptied first, since a reused row holds an earlier item's questions.
			for (TextView slot : new TextView[]{holder.idExtraQuestionText1, holder.idExtraQuestionText2,
					holder.idExtraQuestionText3, holder.idExtraQuestionText4}) {
				slot.setText("");
				slot.setOnClickListener(null);
			}
			// Only the first four related questions get a slot; further entries are skipped.
			for (int i=0; i<search.getExtraList().size(); i++) {
				// Each pass captures its own final model, so each slot's listener sends that
				// slot's id. With two related questions, slots 1 and 2 are filled, while slots 3
				// and 4 stay empty and have no listener because of the clearing above.
				final HelpQuestionModel model = search.getExtraList().get(i);
				if (i == 0) {
					holder.idExtraQuestionText1.setText(model.getTitle());
					holder.idExtraQuestionText1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Message message = new Message();
							message.what = 1;
							message.obj = model.getQuestionId();
							// what 1 with a question id in obj, the same shape the list adapter
							// sends when a question is tapped.
							handler.sendMessage(message);
						}
					});
				}
				
				if (i == 1) {
					holder.idExtraQuestionText2.setText(model.getTitle());
					holder.idExtraQuestionText2.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Message message = new Message();
							message.what = 1;
							message.obj = model.getQuestionId();
							handler.sendMessage(message);
						}
					});
				}
				
				if (i == 2) {
					holder.idExtraQuestionText3.setText(model.getTitle());
					holder.idExtraQuestionText3.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Message message = new Message();
							message.what = 1;
							message.obj = model.getQuestionId();
							handler.sendMessage(message);
						}
					});
				}
				
				if (i == 3) {
					holder.idExtraQuestionText4.setText(model.getTitle());
					holder.idExtraQuestionText4.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Message message = new Message();
							message.what = 1;
							message.obj = model.getQuestionId();
							handler.sendMessage(message);
						}
					});
				}
			}
		}
		return convertView;
	}
}
