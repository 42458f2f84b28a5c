/*
 * Lists recording files from a list of path strings. Each row shows the file name, its relative
 * modification time, a direction icon when the name contains the localized incoming or outgoing
 * word, and the formatted length followed by the 1-based row number. On API 11 and later, rows
 * checked in the host fragment's ListView are dimmed and get a select background. A single
 * play/pause state is shared by all rows: tapping sends the whole path list and the row position
 * to the PlaybackControl, which is the context, and a later tap pauses.
 */
package yourapp.sunultimate.callrecorder_en.filelist;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.File;
import java.util.List;

import yourapp.sunultimate.callrecorder_en.R;
import yourapp.sunultimate.callrecorder_en.callbacks.PlaybackControl;
import yourapp.sunultimate.callrecorder_en.tools.AppUtils;

/**
 * 录音数据适配器.
 */
class RecordingsAdapter extends BaseAdapter implements View.OnClickListener {

	private static final String TAG = RecordingsAdapter.class.getName();

	/**
	 * Held by reference, so the caller's changes show up here after notifyDataSetChanged.
	 */
	private final List<String> paths;

	private final LayoutInflater inflater;

	private Context context;

	/**
	 * Last button switched to pause; on the next tap it is reset to the play icon.
	 */
	private ImageView playingButton;

	/**
	 * One flag for the whole adapter, so a tap on any row while playing pauses instead of
	 * switching tracks.
	 */
	private boolean playing;

	private PlaybackControl playbackController;

	private RecordListFragment host;

	/**
	 * 构造函数.
	 *
	 * @param context 上下文
	 * @param paths   文件路径列表
	 */
	public RecordingsAdapter(Context context, RecordListFragment host, List<String> paths) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.paths = paths;
		this.context = context;
		// The context must implement PlaybackControl or construction throws ClassCastException.
		this.playbackController = (PlaybackControl) context;
		this.host = host;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getCount() {
		return paths.size();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		return paths.get(position);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getItemId(int position) {
		// Ids are plain positions and are not stable across list changes.
		return position;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final RecordingViewHolder holder;

		// A new row builds its holder once; recycled rows reuse the one in the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.content_list_adapter, null, false);

			holder = new RecordingViewHolder();
			holder.nameView = (TextView) convertView.findViewById(R.id.list_item_name);
			holder.dateView = (TextView) convertView.findViewById(R.id.list_item_date);
			holder.durationView = (TextView) convertView.findViewById(R.id.list_item_duration);
			holder.iconView = (ImageView) convertView.findViewById(R.id.list_item_icon);
			holder.callButton = (ImageView) convertView.findViewById(R.id.list_item_call);
			holder.layoutView = (RelativeLayout) convertView.findViewById(R.id.content_list_adapter_layout);

			convertView.setTag(holder);
		} else {
			holder = (RecordingViewHolder) convertView.getTag();
		}

		File file = new File(paths.get(position));

		final String fileName = file.getName();

		holder.nameView.setText(fileName);
		holder.dateView.setText(DateUtils.getRelativeTimeSpanString(
				file.lastModified(),
				System.currentTimeMillis(),
				DateUtils.MINUTE_IN_MILLIS,
				DateUtils.FORMAT_ABBREV_RELATIVE)
				.toString());

		// Example: a name containing the incoming string gets the incoming icon; a name with
		// neither word hides the icon but keeps its space.
		if (fileName.contains(context.getResources().getString(R.string.incoming))) {
			holder.iconView.setVisibility(View.VISIBLE);
			holder.iconView.setImageResource(R.drawable.ic_call_log_list_incoming_call);
		} else if (fileName.contains(context.getResources().getString(R.string.outgoing))) {
			holder.iconView.setVisibility(View.VISIBLE);
			holder.iconView.setImageResource(R.drawable.ic_call_log_list_outgoing_call);
		} else {
			holder.iconView.setVisibility(View.INVISIBLE);
		}

		final String length = AppUtils.getInstance().formatFileDuration(context, file);

		// Example: the third row (position 2) shows "<length> 3".
		holder.durationView.setText(length + " " + (position + 1));

		// setAlpha exists only from API 11, so older devices show no checked-state styling.
		if (Build.VERSION.SDK_INT >= 11) {
			if (host.getListView().isItemChecked(position)) {
				holder.layoutView.setAlpha(0.4f);
				holder.callButton.setBackgroundResource(R.drawable.long_press_select);
			} else {
				holder.layoutView.setAlpha(1.0f);
				holder.callButton.setBackgroundResource(R.drawable.file_list_item_play);
			}
		}

		holder.callButton.setOnClickListener(this);
		// The position tag is what onClick uses to pick the path.
		holder.callButton.setTag(position);

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// Clears the pause icon from the previously tapped button, which may be a different row.
		if (playingButton != null) {
			playingButton.setBackgroundResource(R.drawable.file_list_item_play);
		}

		playingButton = ((ImageView) v);

		if (!playing) {
			playing = true;
			playingButton.setBackgroundResource(R.drawable.file_list_item_pause);
			int position = (Integer) v.getTag();
			if (position >= 0) {
				String item = paths.get(position);
				if (!TextUtils.isEmpty(item)) {
					// Copies every path into an array for the controller.
					String[] items = new String[this.getCount()];
					for (int i = 0; i < this.getCount(); i++) {
						items[i] = paths.get(i);
					}

					// The calls go in this order before play starts: position, the tapped item,
					// the item count passed to setSpeed, then the full list.
					playbackController.seekTo(position);
					playbackController.addItem(item);
					playbackController.setSpeed(this.getCount());
					playbackController.addItems(items);

					playbackController.play();
				}
			}
		} else {
			// Pausing clears the remembered button so the next tap starts playback again.
			playing = false;
			playingButton = null;
			playbackController.pause();
			((ImageView) v).setBackgroundResource(R.drawable.file_list_item_play);
		}
	}

	/**
	 * Cached child views for one row, kept in the row view's tag.
	 */
	private static final class RecordingViewHolder {
		private TextView nameView;
		private TextView dateView;
		private TextView durationView;
		private RelativeLayout layoutView;
		private ImageView iconView;
		private ImageView callButton;
	}
}
