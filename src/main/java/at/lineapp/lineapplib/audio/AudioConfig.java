/*
 * Holds the codec settings shared by the sender and every receiver: channel layout, mode, quality
 * (sample rate), frame and jitter sizes fixed at 20, and the native library path. Buffer sizes for
 * one frame derive from these values. Changing the quality posts an event on the audio bus, and
 * listeners registered through register, such as AudioSender, use it to rebuild their encoder.
 */
package at.lineapp.lineapplib.audio;

import at.lineapp.lineapplib.bus.AudioBus;
import at.lineapp.lineapplib.events.AudioConfigChangedEvent;
import at.lineapp.lineapplib.utils.os.OS;

public class AudioConfig {

	public enum Channel {

	    MONO(1), STEREO(2);

	    private int channelCount;

	    Channel(int channelCount) {
	        this.channelCount = channelCount;
	    }
	    
		public final int size() {
	        return channelCount;
	    }

		public final String toString() {
			// Turns the constant name into title case, so MONO prints as "Mono".
			return name().substring(0, 1).toUpperCase() + name().substring(1).toLowerCase();
	    }
	};
	
	public enum Mode {
        STREAM(2049), VOIP(2048);

        private final int value;
        
        Mode(int value) {
             this.value = value;
        }

        /**
         * Passed as the third argument of OpusEncoder.create when AudioSender configures its
         * encoder.
         */
        public final int getValue() {
             return value;
        }
   };
	
	public enum Quality {
	    HIGH(48000), MEDIUM(24000), LOW(16000);

		private int sampleRate;
		private int bitsPerSample;
		
		Quality(int sampleRate, int bitsPerSample) {
	        this.sampleRate = sampleRate;
			this.bitsPerSample = 16;
	    }

	    Quality(int sampleRate) {
	        this(sampleRate, 16);
	    }
	    
		public final int bitsPerSample() {
			return bitsPerSample;
		}

	    /**
	     * For example, HIGH gives 48000 and toString renders it as "HIGH (48kHz)".
	     */
	    public final int sampleRate() {
	        return sampleRate;
	    }
	    
	    public final String toString() {
			return name() + " (" + sampleRate()/1000 + "kHz)";
	    }
	};
		
    public static String libName = "LineappOpus";
	
	private Channel channel;
	private int frameSize;
	private int jitterSize;

	private Mode mode;
	private String path;

	private Quality quality;
	

	/**
	 * The defaults are VOIP mode, 48 kHz and mono, with the library path resolved for the current
	 * OS.
	 */
	public AudioConfig() {
		this(Mode.VOIP, Quality.HIGH, Channel.MONO);
	}

	public AudioConfig(Mode mode, Quality quality, Channel channel) {
		this(mode, quality, channel, libraryPath());
	}

	public AudioConfig(Mode mode, Quality quality, Channel channel, String path) {
		this.mode = mode;
		this.quality = quality;
		this.channel = channel;
		this.path = path;
		this.frameSize = 20;
		this.jitterSize = 20;
	}
	
	public int bufferSize() {
		return bufferSize(quality.sampleRate());
	}
	
	/**
	 * Computes the bytes in one frame as channels times bytes per sample times samples per
	 * millisecond times frame milliseconds. For example, HIGH mono gives 1 * 2 * 48 * 20 = 1920,
	 * and stereo gives 3840.
	 */
	public int bufferSize(int sampleRate) {
		return channel.size() * (quality.bitsPerSample() / 8)  * (int)(sampleRate / 1000) * frameSize;
	}
	
	public Channel channels() {
		return channel;
	}
	
	protected int framesize() {
		return frameSize;
	}
	
	/**
	 * Builds the native codec library path from java.library.path on macOS and Windows; other
	 * systems get libName itself, which the codec classes load through System.loadLibrary.
	 */
	private static String libraryPath() {
		String path = System.getProperty( "java.library.path" );
        String filename = libName;
        
        String separator;
        if( OS.isMac() ) {
            separator = "/";
            filename   += ".dylib";
        } else if (OS.isWindows()) {
            separator = "\\";
            filename   += ".dll";   
        } else {
            // other systems resolve the library name through java.library.path
            return filename;
        }
        
        // The separator is added only when the property value lacks it, so the file name always
        // follows a separator.
        if ( !path.endsWith( separator ) )
            path += separator;

        path += filename;
        
		return path;
	}
	
	protected int jitterSize() {
		return jitterSize;
	}
	
	public Mode mode() {
		return mode;
	}
	
	public String path() {
		return path;
	}
	
	public Quality quality() {
		return quality;
	}
	
	/**
	 * The quality is stored before the event is posted, so listeners reading the config see the
	 * new rate.
	 */
	public void quality(Quality newQuality) {
		this.quality = newQuality;
		AudioBus.instance().post(new AudioConfigChangedEvent(this));
	}
	
	public void register(Object listener) {
		AudioBus.instance().register(listener);
	}
	

}
