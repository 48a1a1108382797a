package obdelor.info.videotomp3cuter.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.player.listener.PermissionActivity;
import app.player.adapter.VideoGridAdapter;
import app.model.RecentItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import obdelor.info.videotomp3cuter.R;

/**
 * Activity which displays all videos on sdcard in a grid view and
 * gives the user the option to select one video.
 */
public class MyVideoActivity extends PermissionActivity {
	public static ArrayList<RecentItem> videoList;
	public ProgressDialog progressDialog;

	/**
	 * Returns the duration as "mm:ss", e.g. 125000 ms gives 125 s and "02:05", or as "hh:mm:ss"
	 * from one hour on, e.g. "01:02:05". If the metadata
	 * value cannot be parsed, the raw string is returned unchanged; if the retriever cannot open
	 * the file, the result is null.
	 */
	public static String formatDuration(String filepath) {
		File file = new File(filepath);
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getPath());
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);

            try {
                // The metadata duration is in milliseconds, so integer division by 1000 drops the
                // fractional second.
                int seconds = Integer.parseInt(duration) / 1000;
                int hours = seconds / 3600;
                int mins = (seconds % 3600) / 60;

                seconds %= 60;

                duration = hours > 0 ? String.format("%02d:%02d:%02d", hours, mins, seconds)
                        : String.format("%02d:%02d", mins, seconds);

            } catch (Exception e) {
                e.printStackTrace();

            }

            return duration;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}
	final String[] VIDEO_PROJECTION = new String[]{
	MediaStore.Video.Media._ID,
	MediaStore.Video.Media.DISPLAY_NAME,
    MediaStore.Video.Media.DATA
	};

	public String logTag = "MyVideoActivity";
	public GridView gridView;
	public Thread loaderThread;
	public VideoGridAdapter adapter;
	public ProgressBar progressBar;
	public TextView errorText;
	public Handler handler;
	public ContentObserver contentObserver;
	public TextView titleText;
	public Typeface typeface;
	public String videoName;
	/**
	 * Only one loader runs at a time: any running loader is interrupted and joined before the new
	 * thread starts, so two threads never fill the shared list at once.
	 */
	public void loadVideos() {
		VideoLoader loader = new VideoLoader();

		stopLoader();

		loaderThread = new Thread(loader);
		loaderThread.start();
	}

	/**
	 * This method updates the number of columns in the Grid View on
     * the basis of screen orientation.
     */
	public void updateGridColumns(int orientation) {
		// The per-cell size handed to the adapter is the screen width split by the column count,
		// e.g. 1080 px in portrait gives 360 px per cell.
		WindowManager window = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		window.getDefaultDisplay().getMetrics(metrics);
		if (adapter != null) {
			// The adapter may not exist yet on the first call; the column count is still applied
			// to the grid.
			adapter.cellSize = ((orientation == Configuration.ORIENTATION_PORTRAIT) ? metrics.widthPixels / 3
					: metrics.widthPixels / 5);
		}
		this.gridView.setNumColumns(orientation == Configuration.ORIENTATION_PORTRAIT ? 3
				: 5);
	}

	/**
	 * On create initialze the screen views require for this activity.
     * And set click lister for back button.
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		  WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.myvideo_activity);
		// setView must run after setContentView, because the view it receives comes from the
		// inflated layout.
		setView( findViewById(R.id.myvideo_layout));
		PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		typeface=Typeface.createFromAsset(getAssets(), "fonts/cenctury.ttf");
		ImageView backButton = (ImageView) findViewById(R.id.close_btn_images);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				onBackPressed();
			}
		});
		titleText=(TextView)findViewById(R.id.myimagetTitleBar);
		titleText.setTypeface(typeface);

		progressDialog = new ProgressDialog(this);
		progressDialog.setTitle("Please wait...");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);

		errorText = (TextView) findViewById(R.id.text_view_error);
		errorText.setVisibility(TextView.INVISIBLE);
		progressBar = (ProgressBar) findViewById(R.id.progress_bar_image_select);
		gridView = (GridView) findViewById(R.id.grid_view_image_select);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {

				String ExternalStorageDirectoryPath = Environment
						.getExternalStorageDirectory().toString();
				String targetPath = ExternalStorageDirectoryPath
						+ "/VideoToMP3/video";
				File targetDirector = new File(targetPath);
				if (!targetDirector.exists()) {
					targetDirector.mkdirs();
				}
				// A fresh dialog replaces the one built in onCreate so this one shows the loader
				// message; onPause and onResume dismiss whichever dialog is current.
				progressDialog = new ProgressDialog(MyVideoActivity.this);
				progressDialog.setMessage(getResources().getString(
						R.string.apply_loader));
				progressDialog.setCancelable(false);
				progressDialog.show();
				// The position indexes the static list that the adapter was built from, so the
				// list must not be replaced between display and click.
				openTrimmer(MyVideoActivity.videoList.get(position).path);
			}
		});
	}

	/**
	 * When this activity destroyed gridviw and adapter's data source
     * set to null.
     */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the static list releases the items. A later load creates a new list when it
		// finds null.
		videoList = null;
		if (adapter != null) {
			adapter.items = null;
			adapter.context = null;
		}
		this.gridView.setOnItemClickListener(null);

	}

	/**
	 * Stop loader thread.
	 */
	public final void stopLoader() {
		// Join blocks the calling thread, usually the UI thread, until the loader notices the
		// interrupt and returns.
		if (loaderThread != null && loaderThread.isAlive()) {
			loaderThread.interrupt();
			try {
				loaderThread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loader thread to get all videos from sdcard and post in the adapter.
	 */
	public class VideoLoader implements Runnable {
		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
			// Message 2001 shows the progress bar only on the first load; later reloads keep the
			// current grid visible while they refresh.
			if (adapter == null) {
				postWhat(2001);
			}
			final String[] VIDEO_PROJECTION = new String[]{MediaStore.Video.Media._ID,
                    MediaStore.Video.Media.DATA,
                    MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.SIZE};
			Cursor cursor = MyVideoActivity.this.getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					VIDEO_PROJECTION, null, null, null);
			// A null cursor means the media store could not be queried, so the error text is shown
			// instead of the grid.
			if (cursor == null) {
				postWhat(2005);
				return;
			}
			final ArrayList<RecentItem> video_list = new ArrayList(
					cursor.getCount());
			Log.println(Log.ASSERT, "query", cursor.getCount() + "");
			// Rows are walked from last to first, so the newest media store entries come first in
			// the list.
			if (cursor.moveToLast()) {
				int idIndex;
				// The _ID column becomes the item id.
				idIndex = cursor
						.getColumnIndex(VIDEO_PROJECTION[0]);
				final int dataIndex = cursor
						.getColumnIndex(VIDEO_PROJECTION[1]);
				final int nameIndex = cursor
						.getColumnIndex(VIDEO_PROJECTION[2]);
				// The loop ends when reading past the first row throws; the collected list is then published.
				while (!Thread.interrupted()) {
					try {
						long id = cursor.getLong(idIndex);
						String path = cursor.getString(dataIndex);
						String name = cursor.getString(nameIndex);

						File videoFile = new File(path);
						// Rows with an empty path are logged and skipped; rows whose file no
						// longer exists on disk are skipped as well.
						if (path.equals("")) {
							Log.e(logTag, path);
						} else {
							if (videoFile.exists()) {
								String fileName = videoFile.getAbsolutePath();
								String fileType = fileName.substring(fileName
										.lastIndexOf(".") + 1);
								if (fileType != null || !fileType.equals("")) {
									String duration = formatDuration(fileName);
									video_list.add(new RecentItem(id, name,
											path, duration));

								} else {
									Log.e(logTag, "no image found on sdcard");
								}

							} else {
								Log.e(logTag, "file not exist");
							}
						}
						cursor.moveToPrevious();

					} catch (Exception e) {
						// A row that cannot be read is skipped; only reading before the first row
						// ends the walk.
						if (!cursor.isBeforeFirst()) {
							cursor.moveToPrevious();
							continue;
						}
						cursor.close();
						// The collected items are copied into the shared static list, not swapped
						// in, so an adapter that already holds that list sees the new contents
						// after notifyDataSetChanged. The copy runs on the main thread, where the
						// adapter reads the list.
						handler.post(new Runnable() {
							@Override
							public void run() {
								if (MyVideoActivity.videoList == null)
									MyVideoActivity.videoList = new ArrayList<RecentItem>();
								MyVideoActivity.videoList.clear();
								MyVideoActivity.videoList.addAll(video_list);
								sendMessage(2002, 0);
							}
						});
						return;
					}

				}
				cursor.close();
				return;
			}  else {
				// An empty query result still publishes an empty list, so the grid and adapter are
				// created even when there are no videos.
				cursor.close();
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (MyVideoActivity.videoList == null) {
							MyVideoActivity.videoList = new ArrayList<RecentItem>();
						}
						MyVideoActivity.videoList.clear();
						MyVideoActivity.videoList.addAll(video_list);
						sendMessage(2002, 0);
					}
				});
				return;
			}
		}
	}

	/**
	 * Send message to the handler with what and arg1 value.
	 *
	 * @param what
	 * @param arg1
	 */
	public void sendMessage(int what, int arg1) {
		// Messages sent after onStop are dropped, because onStop clears the handler.
		if (handler != null) {
			Message localMessage = handler.obtainMessage();
			localMessage.what = what;
			localMessage.arg1 = arg1;
			localMessage.sendToTarget();
		}
	}

	/**
	 * This method opens trim activity for selected video.
     *
	 * @param videoPath
	 */
	public void openTrimmer(String videoPath) {
		new TrimOpenTask(videoPath).execute("");

	}

	/**
	 * Asynctask class open trim activty
	 */
	public class TrimOpenTask extends AsyncTask<String, Void, Boolean> {

		public String videoPath;
		public TrimOpenTask(String path) {
			this.videoPath = path;

		}

		@Override
		public Boolean doInBackground(String... param) {
			// The file name without its folder and extension becomes the default name, e.g.
			// "/x/clip.mp4" gives "clip"; a name without a dot is kept whole.
			String dir1 = videoPath.substring(videoPath.lastIndexOf("/") + 1);
			videoName = dir1.lastIndexOf('.') < 0 ? dir1 : dir1.substring(0, dir1.lastIndexOf('.'));

			return true;
		}
		@Override
		public void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			progressDialog.dismiss();

			Intent intentvideoactivity = new Intent(MyVideoActivity.this,
					VideoTrimActivity.class);
			intentvideoactivity.putExtra("VideoPath", videoPath);
			intentvideoactivity.putExtra("videoname", videoName);
			startActivity(intentvideoactivity);
		}
	}

	/**
	 * Post message to the message queue.
	 *
	 * @param what
	 */
	public void postWhat(int what) {
		sendMessage(what, 0);
	}

	/**
	 * On back pressed sets the selected position of Main Activity to 1.
	 */
	@Override
	public void onBackPressed() {
		// The static field is set before the back navigation finishes, so the main activity can
		// read it when it resumes.
		MainActivity.selectedPosition = 1;
		super.onBackPressed();
	}

	/**
	 * Update grid view with selected number of columns when
     * configuration changed.
     */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		updateGridColumns(newConfig.orientation);
	}

	/**
	 * Dismis progress dialog if displayed on screen when activity get
     * onpause.
     */
	@Override
	public void onPause() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Dismis progress dialog if displayed on screen when activity get
     * onresume.
     */
	@Override
	public void onResume() {
		super.onResume();
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
	}

	/**
	 * On start creates the handler object used to handle messages,
     * watches the video media store for changes and requests
     * storage permission.
     */
	@Override
	public void onStart() {
		super.onStart();
		// The handler is rebuilt on every start, and onStop discards it with its pending messages,
		// so no message reaches a stopped activity.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					loadVideos();

					break;
				// 2001 = loading started, 2002 = list ready, 2005 = query failed, 1001 = start
				// loading.
				case 2001:
					progressBar.setVisibility(GridView.VISIBLE);
					gridView.setVisibility(GridView.INVISIBLE);
					break;
				case 2002:
					// The adapter is created once; later loads only notify it, since it keeps a
					// reference to the same static list.
					if (adapter == null) {
						adapter = new VideoGridAdapter(MyVideoActivity.this,
								videoList);
						gridView.setAdapter(adapter);
						progressBar.setVisibility(GridView.INVISIBLE);
						gridView.setVisibility(GridView.VISIBLE);

						updateGridColumns(getResources().getConfiguration().orientation);
					} else {
						adapter.notifyDataSetChanged();
					}

					break;
				case 2005:
					progressBar.setVisibility(GridView.INVISIBLE);
					errorText.setVisibility(TextView.VISIBLE);
					break;
				default:
					super.handleMessage(msg);
					break;

				}

			}
		};

		// The observer is given the handler, so change callbacks run on the main thread and start
		// a fresh load there.
		contentObserver = new ContentObserver(handler) {
			@Override
			public void onChange(boolean selfChange) {
				loadVideos();
			}
		};

		getContentResolver().registerContentObserver(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, false,
				contentObserver);

		// Loading starts only after the permission callback posts message 1001.
		requestStoragePermission();
	}

	/**
	 * On stop method stops the loader thread and stops listening
     * for media store changes and handler messages.
	 */
	@Override
	public void onStop() {
		super.onStop();
		stopLoader();

		// The observer is unregistered here to match its registration in onStart, so a media
		// change never reloads a stopped activity.
		getContentResolver().unregisterContentObserver(contentObserver);
		this.contentObserver = null;

		if (this.handler != null) {
			this.handler.removeCallbacksAndMessages(null);
			this.handler = null;
		}
	}

	/**
	 * In permission denied hide grid view.
     */
	@Override
	public void onPermissionDenied() {
		progressBar.setVisibility(View.INVISIBLE);
		gridView.setVisibility(View.INVISIBLE);
	}

	/**
	 * In permission grant post message to start loader thread to load
	 * videos from sdcard.
	 */
	@Override
	public void onPermissionGranted() {
		postWhat(1001);
	}
}
