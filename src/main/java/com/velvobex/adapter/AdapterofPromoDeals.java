/*
 * Shows stored promotion and deal messages as list rows, each showing its subject, its message and
 * its date and time. Tapping a row opens PromoMessage with the subject as "title" and the raw
 * message as "msg". Tapping the delete icon asks for confirmation. On confirm, the record is
 * deleted from PromoDealsDatabase by its id, the entry is removed from the list held by the
 * adapter, and the list view is refreshed.
 */
package com.velvobex.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvobex.Deals;
import com.velvobex.PromoMessage;
import com.velvobex.R;
import com.velvobex.database.PromoDealsDatabase;

import java.util.ArrayList;

/**
 * Custom adapter for Promotion and Deals which allows us to use our own xml
 * layout.
 */
public class AdapterofPromoDeals extends BaseAdapter {

	String TAG = "AdapterofPromoDeals";
	Context mContext;
	/**
	 * Holds the caller's list reference, not a copy, so a removal in the delete dialog also
	 * shortens the caller's list.
	 */
	ArrayList<Deals> deals = null;
	LayoutInflater mInflater = null;

	public AdapterofPromoDeals(Context context, ArrayList<Deals> promo_list) {
		mContext = context;
		deals = promo_list;
		mInflater = LayoutInflater.from(context);

	}

	@Override
	public int getCount() {
		// The row count follows the list size, so a removal followed by notifyDataSetChanged drops
		// one row.
		return deals.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the row index, not the Deals entry.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Each call inflates a new row and ignores convertView, so every row gets its own
		// listeners bound to its own position.
		View vi = mInflater.inflate(R.layout.promo_details, null);

		ViewHolder2 holder = new ViewHolder2();

		holder.rel_layout = (RelativeLayout) vi.findViewById(R.id.msg_details);
		holder.text_subject = (TextView) vi.findViewById(R.id.text_subject);
		holder.text_message = (TextView) vi.findViewById(R.id.text_message);
		holder.text_date_time = (TextView) vi.findViewById(R.id.text_date_time);
		holder.img_delete = (ImageView) vi.findViewById(R.id.img_delete);

		holder.text_subject.setText(deals.get(position).subject);
		String message;
		// A stored message may contain the marker "!*!*!*", and every occurrence becomes a line
		// break for display; for example "Hi!*!*!*Bye" shows on two lines.
		if (deals.get(position).message.contains("!*!*!*")) {

			message = deals.get(position).message
					.replace("!*!*!*", "\n");
		} else {
			message =deals.get(position).message;
		}
		holder.text_message.setText(message);
		holder.text_date_time.setText(deals.get(position).date+ " "
				+ deals.get(position).time);

		holder.rel_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent i = new Intent(mContext, PromoMessage.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("title", deals.get(position).subject);
				// The message is passed as stored, with any markers still in it.
				i.putExtra("msg", deals.get(position).message);
				mContext.startActivity(i);
			}
		});

		holder.img_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				AlertDialog dialog = new AlertDialog.Builder(mContext).create();
				dialog.setMessage("Do you want to delete the message?");
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Confirm",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// The database row is deleted by id first, then the list entry at
								// this position is removed, and only then does
								// notifyDataSetChanged redraw the rows from the shortened list.
								deleteMessage(deals.get(position).id);
								deals.remove(position);
								notifyDataSetChanged();
								dialog.dismiss();

							}
						});
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								dialog.dismiss();

							}
						});

				dialog.show();
			}
		});

		return vi;
	}

	public void deleteMessage(String id) {
		// Opens a database helper for this one delete and closes it straight after, so no
		// connection stays open between deletes.
		PromoDealsDatabase promo_db = new PromoDealsDatabase(mContext);
		promo_db.deleteById(id);
		promo_db.db_close();

	}

	/**
	 * Only groups the row's views while getView binds them; it is never set as the row's tag.
	 */
	static class ViewHolder2 {
		RelativeLayout rel_layout;
		TextView text_subject, text_message, text_date_time;
		ImageView img_delete;

	}

}
