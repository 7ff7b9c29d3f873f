/*
 * Dialog that starts recording microphone audio to a fixed external-storage file as soon as it
 * resumes, with a chronometer showing elapsed time. In onResume the negative button is rebound so
 * it acts in two steps. The first press stops recording, relabels the button Send and enables
 * playback. The second press hands the fragment to the host's onDialogSendClick and closes the
 * dialog. The host activity must implement AudioRecDialogListener, which onAttach enforces.
 * Recorder and player are released when the view is destroyed.
 */
package com.jalridor.hmsh.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageButton;

import com.jalridor.hmsh.R;

import java.io.IOException;

public class AudioRecDialogFragment extends DialogFragment {
	private static final String TAG = AudioRecDialogFragment.class.getSimpleName();
	
	/**
	 * The host receives the fragment itself and can read the recorded path through getOutputFile.
	 */
	public interface AudioRecDialogListener {
		public void onDialogSendClick(DialogFragment dialog);
	}
	
	private MediaRecorder mRecorder = null;
	private MediaPlayer mPlayer = null;
	
	private ImageButton play;
	private ImageButton stop;
	
	private Chronometer mTimer;	
	private String outputFile = null;
	/**
	 * Matches the THREE_GPP container chosen in startRecording.
	 */
	public static final String MIME_TYPE = "video/3gpp";
	
	private AudioRecDialogListener mListener;
	
	// Use this instance of the interface to deliver action events
	@Override
	public void onAttach(Activity activity) {
	    super.onAttach(activity);
	    try {
	        mListener = (AudioRecDialogListener) activity;
	    } catch (ClassCastException e) {
	        // The activity doesn't implement the interface, throw exception
	        throw new ClassCastException(activity.toString()
	                + " must implement AudioRecDialogListener");
	    } 
	}
	
	private boolean mStartRecording = true;
	private boolean mStartPlaying = true;
	/**
	 * False while recording is in progress and true after the first negative-button press; each
	 * press flips it.
	 */
	private boolean mStoppedRecording = false;
	
	/**
	 * MediaRecorder needs its source, then format, then file and encoder set before prepare and
	 * start; any other order throws IllegalStateException.
	 */
	private void startRecording() {		
		mRecorder = new MediaRecorder();
		mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		mRecorder.setOutputFile(outputFile);
		mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		
		try {
			mRecorder.prepare();
		} catch (IOException e) {
			Log.e(TAG, "start recording prepare() failed");
			mRecorder.release();
			mRecorder = null;
			return;
		}
		mRecorder.start();
		
		// Setting the base to now makes the chronometer count from zero.
		mTimer.setBase(SystemClock.elapsedRealtime());
		mTimer.start();
	}
	
	public String getOutputFile() {
		return outputFile;
	}
	
	public void setOutputFile(String outputFile) {
		this.outputFile = outputFile;
	}

	

	private void stopRecording() {
		// The null check lets this run again after recording has already stopped, as happens when
		// the positive button is pressed after Send.
		if(mRecorder != null) {
			mRecorder.stop();
			mRecorder.release();
			mRecorder = null;
		}
		
		mTimer.stop();
	}
	
	private void startPlaying() {
		play.setVisibility(View.INVISIBLE);
		stop.setVisibility(View.VISIBLE);
		
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setDataSource(outputFile);
			mPlayer.prepare();
			mPlayer.start();
			
			mTimer.setBase(SystemClock.elapsedRealtime());
			mTimer.start();	
			
		} catch (IOException e) {
			Log.e(TAG, "start playing prepare() failed");
		}
	}
	
	private void stopPlaying() {
		stop.setVisibility(View.INVISIBLE);
		play.setVisibility(View.VISIBLE);
		
		if(mPlayer!= null) {
			mPlayer.stop();
			mPlayer.release();
			mPlayer= null;
		}
		
		mTimer.stop();

	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Get the layout inflater
		LayoutInflater inflater = getActivity().getLayoutInflater();

		// Inflate and set the layout for the dialog
		// Pass null as the parent view because its going in the dialog layout
		View myView = inflater.inflate(R.layout.dialog_audio_rec, null);
		
		play = (ImageButton) myView.findViewById(R.id.imageButtonPlay);
		// Disabled until the first negative-button press stops recording, so nothing is played
		// from a file still being written.
		play.setEnabled(false);
		play.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startPlaying();	
			}
		});
		
		stop = (ImageButton) myView.findViewById(R.id.imageButtonPause);
		stop.setVisibility(View.INVISIBLE);
		stop.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				stopPlaying();
			}
		});
		
		mTimer = (Chronometer) myView.findViewById(R.id.timer1);
		
		// Every recording is written to this one path.
		outputFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/workflowplus.3gp";
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.dialog_recorder)
			.setView(myView)
			.setNegativeButton(R.string.stop_record, null)
			.setPositiveButton(R.string.cancel,  new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int id) {
					stopRecording();
					stopPlaying();
				}
			}); 
		// Create the AlertDialog object and return it
		return builder.create();
	}
	
	@Override
	public void onResume() {
	    super.onResume();    // Always call the superclass method first

	    //Get the alertdialog manager
	    final AlertDialog alertDialog = (AlertDialog) getDialog();
	    //Get the okButton of the alertDialog
	    final Button okButton = alertDialog.getButton(Dialog.BUTTON_NEGATIVE);
	    //Overide the onClickListener
	    okButton.setOnClickListener(new View.OnClickListener() {
	        @Override
	        public void onClick(View v) {

	        	// Example: first press, flag false, stops and relabels, then the flag becomes
	        	// true; second press sends, cancels, then the flag flips back to false.
	        	if(mStoppedRecording) {		            
	        		mListener.onDialogSendClick(AudioRecDialogFragment.this);
	        		alertDialog.cancel();
	        	}
	        	else {
	        		stopRecording();
	        		okButton.setText("Send");
	        		play.setEnabled(true);
	        	}
	        	
	        	mStoppedRecording = !mStoppedRecording;
	        }
	    });
	    // Recording begins when the dialog becomes visible; a resume starts a new recorder on
	    // the same file only when none is running.
	    if (mRecorder == null) {
	    	startRecording();
	    }
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		
		// Releases without stopping, which frees the native recorder if the view goes away
		// mid-recording.
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
}
