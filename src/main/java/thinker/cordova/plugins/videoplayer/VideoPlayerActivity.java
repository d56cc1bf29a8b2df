/*
 * Full-screen player that plays the "url" extra in a VideoView with a MediaController and shows
 * the "title" extra in a title bar. While playing, a runnable reposts itself every 500 ms and
 * compares the current position with old_position: a stalled position shows the spinner and title
 * bar, and advancing positions hide the spinner and, after six ticks, the title bar. Playback
 * position is saved in onPause and restored in onResume. Polling stops in onPause, onDestroy, on
 * the back button and whenever playback is not running.
 */
package thinker.cordova.plugins.videoplayer;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import thinker.eapp.R;

public class VideoPlayerActivity extends Activity {
  private VideoView videoView;
  private RelativeLayout titleBar;
  private ProgressBar progressBar;
  private ImageButton backButton;
  private ImageButton playButton;
  /**
   * Playback position in milliseconds taken in onPause and sought to in onResume; 0 on first
   * launch.
   */
  private int stopPosition = 0;
  private Handler handler;
  private Runnable runnable;
  /**
   * Position seen on the previous poll tick, also read by the touch listener.
   */
  private int old_position = 0;
  /**
   * Counts advancing ticks while the title bar is visible, up to 6.
   */
  private int counter = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.videoplayer);
    titleBar = (RelativeLayout) findViewById(R.id.titleBar);
    titleBar.bringToFront();

    playButton = (ImageButton) findViewById(R.id.playButton);
    playButton.setVisibility(View.GONE);

    progressBar = (ProgressBar) findViewById(R.id.progressBar1);
    progressBar.setVisibility(View.VISIBLE);

    videoView = (VideoView) findViewById(R.id.videoView);
    MediaController mController = new MediaController(this);
    mController.setMediaPlayer(videoView);
    videoView.setMediaController(mController);

    handler = new Handler();
    runnable = new Runnable() {
      public void run() {
    	  if(videoView != null){
    		  int position = videoView.getCurrentPosition();

              if (videoView.isPlaying()) {
                // Equal positions mean playback has not moved for 500 ms, for example while
                // buffering.
                if (old_position == position) {
                    progressBar.setVisibility(View.VISIBLE);
                    titleBar.setVisibility(View.VISIBLE);
                } else if (old_position < position && titleBar.getVisibility()==View.VISIBLE)
                {
                    progressBar.setVisibility(View.GONE);
                    playButton.setVisibility(View.GONE);
                    counter++;
                }
                // Six 500 ms ticks mean about three seconds of advancing playback before the title
                // bar hides.
                if (counter == 6) {
                    counter = 0;
                    titleBar.setVisibility(View.GONE);
                }
                old_position = position;
                handler.postDelayed(runnable, 500);
              } else {
                // Once playback stops, the poller does not repost itself; the play button's click
                // handler restarts it.
                playButton.setVisibility(View.VISIBLE);
                handler.removeCallbacks(runnable);
              }
            }
      }
    };

    videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
      public void onPrepared(MediaPlayer mp) {
        // Playback starts as soon as the video is prepared, and a delay of 0 starts polling at
        // once.
        if (!videoView.isPlaying()) {
          titleBar.setVisibility(View.GONE);
      	  progressBar.setVisibility(View.GONE);
      	  playButton.setVisibility(View.GONE);
          videoView.start();
          handler.postDelayed(runnable, 0);

          //Keep screen on:
          getWindow().getDecorView().setKeepScreenOn(true);
        }
      }
    });

    videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      public void onCompletion(MediaPlayer mp) {
        titleBar.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.VISIBLE);

        //Allow the screen to switch off after the video:
        getWindow().getDecorView().setKeepScreenOn(false);
      }
    });

    videoView.setOnTouchListener(new View.OnTouchListener() {
      public boolean onTouch(View v, MotionEvent event) {
        // The title bar toggles only when the position differs from the last polled one; returning
        // false leaves the touch to the MediaController.
        if (old_position != videoView.getCurrentPosition()) {
          if (titleBar.getVisibility() == View.VISIBLE) {
            titleBar.setVisibility(View.GONE);

          } else
          {
            titleBar.setVisibility(View.VISIBLE);
          }
        }
        return false;
      }
    });

    playButton.setOnClickListener(new View.OnClickListener (){
        public void onClick(View v) {
          playButton.setVisibility(View.GONE);
          titleBar.setVisibility(View.GONE);
          videoView.start();
          handler.postDelayed(runnable, 0);
        }
    });

    backButton = (ImageButton) findViewById(R.id.backButton);
    backButton.setOnClickListener(new View.OnClickListener () {
      public void onClick(View v) {
        if(videoView !=null)
        {
          videoView.stopPlayback();
        }
        handler.removeCallbacks(runnable);
        runnable = null;
        finish();
      }
    });

    // A missing or blank url leaves the VideoView without a source.
    Bundle b = getIntent().getExtras();
    String aFileName = b.getString("url");
    if (aFileName != null && aFileName.trim().length() > 0)
    {
        videoView.setVideoURI(Uri.parse(aFileName));
    }
    String title = b.getString("title");
    TextView videoTitle = (TextView) findViewById(R.id.videoTitle);
    videoTitle.setText(title);
  }

  @Override
  protected void onResume() {
    super.onResume();

    //Keep screen on:
    getWindow().getDecorView().setKeepScreenOn(true);

    playButton.setVisibility(View.GONE);
    progressBar.setVisibility(View.VISIBLE);
    // seekTo restores the position saved in onPause before resume reopens the video.
    videoView.seekTo(stopPosition);
    videoView.resume();
  }

  @Override
  protected void onPause() {
    super.onPause();

    //Allow the screen to switch off:
    getWindow().getDecorView().setKeepScreenOn(false);

    videoView.pause();
    // The position is read after pausing, so it matches the frame where playback stopped.
    stopPosition = videoView.getCurrentPosition();
    handler.removeCallbacks(runnable);
  }

  @Override
  protected void onDestroy() {
    // Callbacks are removed before the fields are cleared; the runnable's null check on videoView
    // covers any tick that still runs.
    videoView.stopPlayback();
    handler.removeCallbacks(runnable);
    videoView = null;
    runnable = null;
    handler = null;
    super.onDestroy();
  }
}
