/*
 * Joins two WAV recordings into one mono 16-bit 8000 Hz WAV. It writes a new 44-byte header, then
 * the data of the first file followed by the data of the second, each without its own first 44
 * bytes. writeWavHeader lays out the header, and mergeWavFiles works out the sizes from the two
 * source lengths before copying the bytes.
 */
package yourapp.sunultimate.callrecorder_en.work.recording;

import java.io.Closeable;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import yourapp.sunultimate.callrecorder_en.tools.Logger;

public class WavMerger {
	private static final String TAG=WavMerger.class.getName();
	private static int SAMPLE_RATE = 8 * 1000;
	/**
	 * Used with SAMPLE_RATE to get the byte rate, 16 × 8000 / 8 = 16,000 bytes per second, and the
	 * block align of 2 bytes per mono sample.
	 */
	private static int BITS_PER_SAMPLE = (short) 16;
	
	/**
	 * Uses the standard PCM layout: RIFF size, a 16-byte fmt chunk with format 1, then the data
	 * size. All sizes are cast to int before writing.
	 */
	public void writeWavHeader(FileOutputStream out, long totalAudioLen,
			long totalDataLen, long longSampleRate, int channels,
			long byteRate) throws IOException {

		// 44-byte PCM WAV header, little-endian
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt((int) totalDataLen).put("WAVE".getBytes());
		header.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) channels);
		header.putInt((int) longSampleRate).putInt((int) byteRate);
		header.putShort((short) (channels * BITS_PER_SAMPLE / 8)).putShort((short) BITS_PER_SAMPLE);
		header.put("data".getBytes()).putInt((int) totalAudioLen);
		
		out.write(header.array(), 0, 44);
	}
	
	/** Writes the data of both files after one header to the target; returns its name, or null when that failed. */
	public String mergeWavFiles(String receiveFileName,String dispatchFileName,String targetfileName){		
		String fileName=targetfileName;
		FileInputStream in1 = null, in2 = null;
		FileOutputStream out = null;
		long totalAudioLen = 0;
		// Placeholder values; the real sizes are set once both inputs are open.
		long totalDataLen = totalAudioLen + 36;
		long longSampleRate = SAMPLE_RATE;
		int channels = 1;
		long byteRate = BITS_PER_SAMPLE * SAMPLE_RATE * channels / 8;
		byte[] data = new byte[16000];
		
		try {
			in1 = new FileInputStream(receiveFileName);
			in2 = new FileInputStream(dispatchFileName);

			out = new FileOutputStream(fileName);
			// the data of both, without their 44-byte headers
			totalAudioLen = in1.getChannel().size()
					+ in2.getChannel().size() - 88;
			// Example: two 16,044-byte inputs give 32,000 audio bytes and a RIFF size of 32,036,
			// about two seconds at 16,000 bytes per second.
			totalDataLen = totalAudioLen + 36;

			writeWavHeader(out, totalAudioLen, totalDataLen, longSampleRate,
					channels, byteRate);
			// skip the 44-byte header of each source file
			byte[] tempBuffer = new byte[44];
			int count;
			// The receive file is copied in full before the dispatch file, so the output plays the
			// two one after the other instead of mixing them.
			in1.read(tempBuffer);
			while ((count = in1.read(data)) != -1) {
				out.write(data, 0, count);
			}
			in2.read(tempBuffer);
			while ((count = in2.read(data)) != -1) {
				out.write(data, 0, count);
			}
			out.close();
			in1.close();
			in2.close();
			Logger.log(TAG + "");
		}catch (FileNotFoundException e) {
			e.printStackTrace();
			Logger.log(TAG + "FileNotFoundException:" + e.getMessage());
			Logger.log(TAG + "");
			// Both failure paths return null instead of the target name.
			fileName = null;
		}catch (IOException e) {
			e.printStackTrace();
			Logger.log(TAG + "IOException:" + e.getMessage());
			Logger.log(TAG + "");
			fileName = null;
		} finally {
			// closes what was opened, also when a step failed
			for (Closeable stream : new Closeable[]{in1, in2, out}) {
				try {
					if (stream != null) stream.close();
				} catch (IOException e) {
					Logger.log(TAG + "IOException:" + e.getMessage());
				}
			}
		}
		return fileName;
	}
}
