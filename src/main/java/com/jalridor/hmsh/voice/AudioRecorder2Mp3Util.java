/*
 * Captures the microphone on a background thread as 16-bit mono PCM at 8000 Hz, appends it to the
 * raw file and updates a shared loudness value, then encodes that file to mp3 with jump3r.
 * startRecording opens the AudioRecord and starts the writer thread. stopRecordingAndConvertFile
 * clears isRecording, waits for that thread to close the file and stops the microphone, then
 * encodes on the caller's thread. amplitude is static, so an instance built without paths can read
 * the level of another instance's recording.
 */
package com.jalridor.hmsh.voice;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import de.sciss.jump3r.mp3.BitStream;
import de.sciss.jump3r.mp3.GainAnalysis;
import de.sciss.jump3r.mp3.GetAudio;
import de.sciss.jump3r.mp3.ID3Tag;
import de.sciss.jump3r.mp3.Lame;
import de.sciss.jump3r.mp3.LameGlobalFlags;
import de.sciss.jump3r.mp3.MPEGMode;
import de.sciss.jump3r.mp3.Parse;
import de.sciss.jump3r.mp3.Presets;
import de.sciss.jump3r.mp3.Quantize;
import de.sciss.jump3r.mp3.QuantizePVT;
import de.sciss.jump3r.mp3.Reservoir;
import de.sciss.jump3r.mp3.Takehiro;
import de.sciss.jump3r.mp3.VBRTag;
import de.sciss.jump3r.mp3.Version;
import de.sciss.jump3r.mpg.Common;
import de.sciss.jump3r.mpg.Interface;
import de.sciss.jump3r.mpg.MPGLib;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Records the microphone as 16-bit mono PCM into the raw file, then encodes that file to the mp3
 * file with the pure-Java LAME port jump3r. getAmplitude tells the loudness of the sound being
 * recorded, by any instance, from 0 (silence) to about 14.
 */
public class AudioRecorder2Mp3Util {

	/** Flags of cleanFile. */
	public static final int RAW = 1, MP3 = 2;

	private static final int SAMPLE_RATE = 8000;

	/**
	 * Written by the writer thread and read from other threads through getAmplitude; volatile so
	 * readers see each new value.
	 */
	private static volatile double amplitude;

	private final String rawPath;
	private final String mp3Path;
	private AudioRecord audioRecord;
	private Thread recordThread;
	/**
	 * The writer loop checks this before every read, so clearing it from another thread ends the
	 * loop within one 0.1 s read.
	 */
	private volatile boolean isRecording;

	/**
	 * An instance that only reads the loudness.
	 */
	public AudioRecorder2Mp3Util(Activity activity) {
		this(activity, null, null);
	}

	public AudioRecorder2Mp3Util(Activity activity, String rawPath, String mp3Path) {
		this.rawPath = rawPath;
		this.mp3Path = mp3Path;
	}

	public double getAmplitude() {
		return amplitude;
	}

	public void startRecording() {
		if (isRecording) {
			return;
		}
		// stopRecordingAndConvertFile only stops an AudioRecord and does not release it, so the
		// one left from an earlier recording is released here before a new one is made.
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
		// At least 8000 / 5 * 2 = 3200 bytes, which is 1600 samples or 0.2 s: twice each 0.1 s
		// read in writeRawFile.
		int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE / 5 * 2);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT, bufferSize);
		if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
			// no microphone, or no permission to use it
			audioRecord.release();
			audioRecord = null;
			// isRecording stays false, so a later stopRecordingAndConvertFile returns at once and
			// nothing is encoded.
			return;
		}
		audioRecord.startRecording();
		isRecording = true;
		recordThread = new Thread(new Runnable() {
			public void run() {
				writeRawFile();
			}
		});
		recordThread.start();
	}

	/**
	 * Copies the microphone into the raw file, little-endian, until recording stops.
	 */
	private void writeRawFile() {
		short[] samples = new short[SAMPLE_RATE / 10];
		byte[] bytes = new byte[samples.length * 2];
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(rawPath));
			while (isRecording) {
				int count = audioRecord.read(samples, 0, samples.length);
				if (count < 0) {
					break;
				}
				int peak = 0;
				for (int i = 0; i < count; i++) {
					// Low byte first: sample 0x1234 becomes bytes 0x34, 0x12, the order encode
					// reads back.
					bytes[2 * i] = (byte) samples[i];
					bytes[2 * i + 1] = (byte) (samples[i] >> 8);
					peak = Math.max(peak, Math.abs(samples[i]));
				}
				if (count > 0) {
					out.write(bytes, 0, count * 2);
					// Rises by 5 per 20 dB of peak. Peak 1000 gives (60 - 30) / 4 = 7.5 and peak
					// 32767 gives about 15.1, while peaks up to 31 give 0.
					amplitude = peak > 0 ? Math.max(0, (20 * Math.log10(peak) - 30) / 4) : 0;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			amplitude = 0;
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Stops the microphone and writes the mp3 file from what was recorded.
	 */
	public void stopRecordingAndConvertFile() {
		if (!isRecording) {
			return;
		}
		isRecording = false;
		try {
			// The writer thread closes the raw file as its loop ends, so joining first lets encode
			// read the whole recording, and the AudioRecord is stopped only once nothing reads
			// from it.
			recordThread.join();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		audioRecord.stop();
		try {
			encode(rawPath, mp3Path);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the raw file (RAW), the mp3 file (MP3) or both (RAW | MP3).
	 */
	public void cleanFile(int flag) {
		if ((flag & RAW) != 0 && rawPath != null) {
			new File(rawPath).delete();
		}
		if ((flag & MP3) != 0 && mp3Path != null) {
			new File(mp3Path).delete();
		}
	}

	public void close() {
		isRecording = false;
		if (audioRecord != null) {
			audioRecord.release();
			audioRecord = null;
		}
	}

	/**
	 * Encodes 16-bit little-endian mono PCM at SAMPLE_RATE into an mp3 file.
	 */
	static void encode(String rawPath, String mp3Path) throws IOException {
		// The jump3r modules are built and linked by hand: each setModules call gives a module the
		// others it uses, all before lame_init.
		Lame lame = new Lame();
		GetAudio getAudio = new GetAudio();
		GainAnalysis gainAnalysis = new GainAnalysis();
		BitStream bitStream = new BitStream();
		Presets presets = new Presets();
		QuantizePVT quantizePVT = new QuantizePVT();
		Quantize quantize = new Quantize();
		VBRTag vbrTag = new VBRTag();
		Version version = new Version();
		ID3Tag id3Tag = new ID3Tag();
		Reservoir reservoir = new Reservoir();
		Takehiro takehiro = new Takehiro();
		Parse parse = new Parse();
		MPGLib mpgLib = new MPGLib();
		Interface mpgInterface = new Interface();
		Common common = new Common();
		lame.setModules(gainAnalysis, bitStream, presets, quantizePVT, quantize, vbrTag, version, id3Tag, mpgLib);
		bitStream.setModules(gainAnalysis, mpgLib, version, vbrTag);
		id3Tag.setModules(bitStream, version);
		presets.setModules(lame);
		quantize.setModules(bitStream, reservoir, quantizePVT, takehiro);
		quantizePVT.setModules(takehiro, reservoir, lame.enc.psy);
		reservoir.setModules(bitStream);
		takehiro.setModules(quantizePVT);
		vbrTag.setModules(lame, bitStream, version);
		getAudio.setModules(parse, mpgLib);
		parse.setModules(version, id3Tag, presets);
		mpgLib.setModules(mpgInterface, common);
		mpgInterface.setModules(vbrTag, common);

		LameGlobalFlags flags = lame.lame_init();
		// Mono input at SAMPLE_RATE, matching the raw file. A negative lame_init_params result
		// becomes an IOException.
		flags.num_channels = 1;
		flags.in_samplerate = SAMPLE_RATE;
		flags.mode = MPEGMode.MONO;
		flags.brate = 16;
		flags.quality = 5;
		id3Tag.id3tag_init(flags);
		flags.write_id3tag_automatic = false;
		flags.findReplayGain = true;
		if (lame.lame_init_params(flags) < 0) {
			throw new IOException("mp3 encoder refused its settings");
		}

		// 4000 samples (0.5 s) per pass. 1.25 * 4000 + 7200 = 12200 bytes follows LAME's
		// worst-case rule for the mp3 output of that many samples.
		int[] pcm = new int[SAMPLE_RATE / 2];
		byte[] raw = new byte[pcm.length * 2];
		byte[] mp3 = new byte[(int) (1.25 * pcm.length) + 7200];
		InputStream in = new BufferedInputStream(new FileInputStream(rawPath));
		OutputStream out;
		try {
			out = new BufferedOutputStream(new FileOutputStream(mp3Path));
		} catch (IOException e) {
			// The finally below is not yet entered, so the encoder and the input are closed here
			// before rethrowing.
			lame.lame_close(flags);
			in.close();
			throw e;
		}
		try {
			int length;
			// A lone trailing byte (length 1) ends the loop, as does an empty read. An odd length
			// drops its last byte through length / 2.
			while ((length = readFully(in, raw)) > 1) {
				int samples = length / 2;
				for (int i = 0; i < samples; i++) {
					// Sign-extends the high byte and moves the sample into the top 16 bits of an
					// int, the full-scale form lame_encode_buffer_int takes: bytes 0xFF, 0xFF give
					// -1, then -65536. The same array serves as both channels, and num_channels is
					// 1.
					pcm[i] = ((raw[2 * i] & 0xff) | (raw[2 * i + 1] << 8)) << 16;
				}
				int count = lame.lame_encode_buffer_int(flags, pcm, pcm, samples, mp3, 0, mp3.length);
				if (count < 0) {
					throw new IOException("mp3 encoding failed: " + count);
				}
				out.write(mp3, 0, count);
			}
			int count = lame.lame_encode_flush(flags, mp3, 0, mp3.length);
			if (count > 0) {
				out.write(mp3, 0, count);
			}
		} finally {
			lame.lame_close(flags);
			in.close();
			out.close();
		}
	}

	/**
	 * Repeats read until the buffer is full or read returns 0 or -1, so a short read mid-file does
	 * not end the encode loop early.
	 */
	private static int readFully(InputStream in, byte[] buffer) throws IOException {
		int length = 0;
		int count;
		while (length < buffer.length && (count = in.read(buffer, length, buffer.length - length)) > 0) {
			length += count;
		}
		return length;
	}
}
