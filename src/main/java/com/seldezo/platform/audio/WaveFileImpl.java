/*
 * Reads WAVE audio through a native reader identified by an integer handle, opened from a file
 * path or from an asset descriptor. Both open paths cache the sample size, rate and channel count,
 * and the read methods pull sample blocks from the open handle. close releases the handle and any
 * asset descriptor. A non-zero handle means a stream is open, so a second open fails until close
 * runs.
 */
package com.seldezo.platform.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;

import com.seldezo.client.core.Logger;
import com.seldezo.ui.SeldezoBase;

import java.io.FileDescriptor;

public class WaveFileImpl 
{
	private int handle;
	private String fileName;
	private int streamId;
	private int sampleSize;
	private int sampleRate;
	private int channels;
	private AssetFileDescriptor asset;

	/**
	 * Does nothing for null and ignores any failure, since callers use it only while cleaning up.
	 */
	private static void closeQuietly(AssetFileDescriptor file)
	{
		if (file == null)
			return;
		try
		{
			file.close();
		}
		catch (Throwable t)
		{
		}
	}

	/**
	 * Opens the native reader over only the asset's slice, starting at its start offset and
	 * running for its length. Returns false when there is no file descriptor or when the native
	 * open fails or throws; a null asset throws instead.
	 */
	private boolean openDescriptor(AssetFileDescriptor assetFile) throws WaveFileException
	{	
		if (assetFile == null)
			throw new WaveFileException(this, "Null asset");
		
		FileDescriptor fileDescriptor = assetFile.getFileDescriptor();
		if (fileDescriptor == null)
			return false;
		
		long startOffset = assetFile.getStartOffset();
		long length = assetFile.getLength();
		
		try
		{
			handle = nativeOpenResource(fileDescriptor, startOffset, length);
			if (handle != 0)
			{
				sampleSize = nativeGetSampleSize(handle);
				sampleRate = nativeGetSampleRate(handle);
				channels = nativeGetChannels(handle);
				nativeGetDuration(handle);
			}
		}
		catch (Throwable t)
		{
			Logger.logWarning("(WAVE) Failed to open raw resource (" + streamId + "; " + t.getClass().getName() + "; " + t.getMessage() + ")");
			// Clears the handle and the cached fields when the native open succeeded but a later
			// query threw.
			if (handle != 0)
				close();
			return false;
		}
		
		return (handle != 0);
	}
	
	private native int nativeOpenResource(Object assetFile, long offset, long length);
	
	/**
	 * Returns null when no stream is open or when the native read throws.
	 */
	public synchronized byte[] read8BitData(int sampleCount)
	{
		if (handle == 0)
			return null;
		byte[] result;
		try
		{
			result = nativeRead8BitData(handle, sampleCount);
		}
		catch (Throwable t)
		{
			result = null;
		}
		return result;
	}
	
	private native byte[] nativeRead8BitData(int handle, int sampleCount);
	
	public synchronized int getSampleRate()
	{
		return sampleRate;
	}

	public synchronized int getSampleSize()
	{
		return sampleSize;
	}
	
	public synchronized int getChannels()
	{
		return channels;
	}
	
	public synchronized boolean openAsset(Context context, String fileName)
	{
		// Refuses while a stream is open; context is only checked for null, because the asset
		// comes from the SeldezoBase instance's asset manager.
		if ((context == null) || (fileName == null) || (handle != 0))
			return false;
		AssetFileDescriptor assetFile = null;
		try
		{
			assetFile = SeldezoBase.getInstance().getAssets().openFd(fileName);
		}
		catch (Throwable t)
		{
			Logger.logWarning("(WAVE) Failed to open asset file (" + fileName + "; " + t.getClass().getName() + "; " + t.getMessage() + ")");
			return false;
		}
		try
		{
			if (openDescriptor(assetFile))
			{
				asset = assetFile;
				return true;
			}
		}
		catch (Throwable t)
		{
			Logger.logWarning("(WAVE) Failed to open asset file (" + fileName + "; " + t.getClass().getName() + "; " + t.getMessage() + ")");
		}
		closeQuietly(assetFile);
		return false;
	}
	
	public synchronized boolean openFile(String fileName)
	{
		if ((handle != 0) || (fileName == null) || (fileName.length() <= 0))
			return false;

		this.fileName = fileName;
		try
		{
			handle = nativeOpenFile(fileName);
			if (handle != 0)
			{
				sampleSize = nativeGetSampleSize(handle);
				sampleRate = nativeGetSampleRate(handle);
				channels = nativeGetChannels(handle);
				nativeGetDuration(handle);
			}
		}
		catch (Throwable t)
		{
			Logger.logWarning("(WAVE) Failed to open file (" + fileName + "; " + t.getClass().getName() + "; " + t.getMessage() + ")");
			if (handle != 0)
				close();
			return false;
		}
		// Besides an open handle, success needs 8- or 16-bit samples and a positive rate and
		// channel count.
		return ((handle != 0) && ((sampleSize == 8) || (sampleSize == 16)) && (sampleRate > 0) && (channels > 0));
	}
	
	public synchronized void close()
	{
		if (handle != 0)
		{
			sampleSize = 0;
			sampleRate = 0;
			channels = 0;
			try
			{
				nativeClose(handle);
			}
			catch (Throwable t)
			{
				Logger.logWarning("(WAVE) Failed to close stream (" + (((fileName == null) ? streamId : fileName) + "; " + t.getClass().getName() + "; " + t.getMessage()) + ")");
			}
			// Zeroed even if the native close threw, so the object can be opened again.
			handle = 0;
		}
		// Runs whether or not a handle was open, releasing any descriptor kept by openAsset.
		closeQuietly(asset);
		asset = null;
		streamId = 0;
		fileName = null;
	}

	/**
	 * Same contract as read8BitData for 16-bit samples: null when closed or when the native read
	 * throws.
	 */
	public synchronized short[] read16BitData(int sampleCount)
	{
		if (handle == 0) 
			return null;
		short[] result;
		try
		{
			result = nativeRead16BitData(handle, sampleCount);
		}
		catch (Throwable t)
		{
			result = null;
		}
		return result;
	}
	
	private native int nativeOpenFile(String fileName);
	private native void nativeClose(int handle);
	private native int nativeGetSampleSize(int handle);
	private native int nativeGetSampleRate(int handle);
	private native int nativeGetChannels(int handle);
	private native int nativeGetDuration(int handle);
	private native short[] nativeRead16BitData(int handle, int sampleCount);
}
