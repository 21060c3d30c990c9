/*
 * Records microphone audio to an AMR narrow-band file on a private background HandlerThread and
 * reports results through a DataCallback. start() queues the setup and start of the recorder, then
 * arms a timeout at maxDuration and a repeating tick that reports elapsed seconds. stop() and that
 * timeout both end in finishRecording, which checks minDuration and then reports success or error;
 * cancel() stops and deletes the file instead. Setup and teardown run as tasks on the handler
 * thread, in the order they were posted. release() quits the looper.
 */
package com.alibaba.mobileim.ui.common;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.HandlerThread;

import com.alibaba.mobileim.channel.callback.DataCallback;
import com.alibaba.mobileim.utility.ImageFileUtils;
import com.alibaba.mobileim.utility.StoragePaths;

import java.io.File;
import java.io.IOException;

/**
 * 录音器
 */
public class ChattingAudioRecorder {

	private final DataCallback callback;
	private MediaRecorder recorder;

	private Handler handler;
	private boolean recording = false;
	private long startTime = 0L;
	private File audioFile; // 录音文件

	private final long maxDuration;
	private final long minDuration;
	private final long tickInterval;

	/**
	 * Armed by start() with a delay of maxDuration. finishRecording and cancel remove it, so it
	 * only fires when a recording runs the full length.
	 */
	private Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			finishRecording();
		}
	};

	private Runnable tickRunnable = new Runnable() {
		@Override
		public void run() {
			if (callback != null) {
				// 时长更新回调
				callback.onProgress((int) (System.currentTimeMillis() - startTime) / 1000);
			}
			handler.postDelayed(this, tickInterval);
		}
	};

	/**
	 * @param minDuration
	 *            录音最短时长，单位ms
	 * @param maxDuration
	 *            录音最长时长，单位ms
	 * @param tickInterval
	 *            时长更新回调间隔，单位ms
	 */
	public ChattingAudioRecorder(final DataCallback callback, long maxDuration, long minDuration, long tickInterval) {
		// A dedicated HandlerThread keeps the MediaRecorder calls off the caller's thread, and
		// runs each posted task one at a time in post order.
		final HandlerThread thread = new HandlerThread("ChattingRecorder");
		thread.start();
		handler = new Handler(thread.getLooper());

		this.callback = callback;
		this.maxDuration = maxDuration;
		this.minDuration = minDuration;
		this.tickInterval = tickInterval;
	}

	public void start() {
		if (handler != null) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Each start creates a fresh output file under StoragePaths.fileDir. A null
					// result reports an error and skips recording.
					audioFile = ImageFileUtils.createRecordFile(StoragePaths.fileDir);
					if (audioFile == null) {
						notifyError();
						return;
					}

					if (!recording) {
						try {
							if (recorder == null) {
								recorder = new MediaRecorder();
							}
							// 设置声音来源为麦克风
							recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
							// 设置文件封装格式为AMR_NB
							recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
							// 设置音频编码格式
							recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
							// 8000 Hz is the AMR narrow-band sample rate.
							recorder.setAudioSamplingRate(8000);
							recorder.setAudioEncodingBitRate(67000);

							// 设置录音文件保存路径
							recorder.setOutputFile(audioFile.getAbsolutePath());

							// prepare must come after all the setters and before start, as the
							// MediaRecorder state order requires.
							recorder.prepare();
						} catch (IllegalStateException e) {
							// On a failed setup, the recorder is reset, released and dropped so
							// that the next start() builds a new one. The caller gets onError.
							if (recorder != null) {
								recorder.reset();
								recorder.release();
								recorder = null;
							}
							e.printStackTrace();
							notifyError();
							return;
						} catch (IOException e) {
							if (recorder != null) {
								recorder.reset();
								recorder.release();
								recorder = null;
							}
							e.printStackTrace();
							notifyError();
							return;
						} catch (RuntimeException e) {
							// reset and release can throw from a broken state. That is swallowed
							// so the field is still cleared below.
							try {
								if (recorder != null) {
									recorder.reset();
									recorder.release();
								}
							} catch (RuntimeException e2) {
								// do nothing
							}
							recorder = null;
							e.printStackTrace();
							notifyError();
							return;
						}
						try {
							if (recorder != null) {
								// startTime is taken just before start, because both the tick and
								// the final duration are measured from it.
								startTime = System.currentTimeMillis();
								recorder.start();
							}
						} catch (RuntimeException e) {
							try {
								if (recorder != null) {
									recorder.reset();
									recorder.release();
								}
							} catch (RuntimeException e2) {
								// do nothing
							}
							recorder = null;
							notifyError();
							return;
						}
						recording = true;
					}
				}
			});
			// The timeout and the first tick are queued behind the setup task, so they run after
			// it.
			handler.postDelayed(stopRunnable, maxDuration);
			handler.post(tickRunnable);
		}
	}

	public void stop() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				finishRecording();
			}
		});
	}

	public void cancel() {
		// recording is checked here on the caller's thread and again on the handler thread,
		// because a stop may finish in between.
		if (recording) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					handler.removeCallbacks(stopRunnable);
					handler.removeCallbacks(tickRunnable);
					if (recording) {
						if (recorder != null) {
							try {
								recorder.stop();
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
							recorder.release();
							recorder = null;
						}

						recording = false;
						deleteAudioFile();
					}
				}
			});
		}
	}

	private void finishRecording() {
		// Runs on the handler thread, from stop() or from the maxDuration timeout. Both callbacks
		// are removed first so neither fires again.
		handler.removeCallbacks(stopRunnable);
		handler.removeCallbacks(tickRunnable);
		if (recording) {
			if (recorder != null) {
				try {
					// stop can throw a RuntimeException, for example when no valid audio was
					// captured. The exception is logged and the recorder is still released.
					recorder.stop();
				} catch (RuntimeException e) {
					e.printStackTrace();
				}
				recorder.release();
				recorder = null;
			}

			recording = false;

			// With minDuration 1000, a recording of 700 ms deletes the file and reports onError.
			// One of 3400 ms calls onSuccess with the path and 3 seconds.
			long playTime = System.currentTimeMillis() - startTime;
			if (playTime >= minDuration && audioFile != null) {
				if (callback != null) {
					callback.onSuccess(audioFile.getAbsolutePath(), (int) (playTime / 1000));
				}
			} else {
				deleteAudioFile();
				notifyError();
			}
		}
	}

	public void release() {
		if (handler != null) {
			// The quit is posted rather than done directly, so tasks already in the queue run
			// before the looper stops.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (handler != null) {
						handler.getLooper().quit();
						handler = null;
					}
				}
			});
		}
	}

	public int getMaxAmplitude() {
		// Read directly on the caller's thread. Returns 0 whenever no recording is active.
		if (recording && recorder != null) {
			return recorder.getMaxAmplitude();
		} else {
			return 0;
		}
	}

	private void deleteAudioFile() {
		if (audioFile != null) {
			audioFile.delete();
		}
	}

	private void notifyError() {
		if (callback != null) {
			// Every failure path reports the same code 0, so callers cannot tell causes apart.
			callback.onError(0, "");
		}
	}

}
