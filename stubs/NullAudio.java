// Stand-in for the phone's sound device (tests only): a mixer with one line that takes the
// synthesizer's audio at the pace it would play and drops it, so MIDI plays on a machine with no sound card.
import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;

public class NullAudio extends MixerProvider {
  static final Mixer.Info INFO = new Mixer.Info("NullAudio", "stand-in", "no sound device", "1") {};
  static final Line.Info LINE = new Line.Info(SourceDataLine.class);
  public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }
  public Mixer getMixer(Mixer.Info info) { return new Device(); }

  static class Device implements Mixer, SourceDataLine {
    AudioFormat format = new AudioFormat(44100, 16, 2, true, false);
    int bufferSize = 4096;
    boolean open, running;
    long frames;

    public Mixer.Info getMixerInfo() { return INFO; }
    public Line.Info[] getSourceLineInfo() { return new Line.Info[] {LINE}; }
    public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
    public Line.Info[] getSourceLineInfo(Line.Info info) { return isLineSupported(info) ? getSourceLineInfo() : getTargetLineInfo(); }
    public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
    public boolean isLineSupported(Line.Info info) { return info.getLineClass().isAssignableFrom(SourceDataLine.class); }
    public Line getLine(Line.Info info) throws LineUnavailableException {
      if (!isLineSupported(info)) throw new IllegalArgumentException("not supported: " + info);
      return new Device();
    }
    public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
    public Line[] getSourceLines() { return new Line[0]; }
    public Line[] getTargetLines() { return new Line[0]; }
    public void synchronize(Line[] lines, boolean maintainSync) {}
    public void unsynchronize(Line[] lines) {}
    public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

    public void open(AudioFormat format, int bufferSize) { this.format = format; this.bufferSize = bufferSize; open = true; }
    public void open(AudioFormat format) { open(format, bufferSize); }
    public void open() { open = true; }
    public void close() { open = running = false; }
    public boolean isOpen() { return open; }
    /**
     * Unlike a real SourceDataLine, which blocks only until its buffer has room and then plays the
     * bytes, this write sleeps for the chunk's full playing time and discards it. In the default
     * format (4-byte frames, 44100 per second), a 4096-byte write sleeps about 23 ms.
     */
    public int write(byte[] b, int off, int len) {
      int frame = format.getFrameSize();
      try {
        Thread.sleep((long) (1000 * (len / frame) / format.getFrameRate()));
      } catch (InterruptedException e) {
        Thread.currentThread().interrupt();
      }
      frames += len / frame;
      return len;
    }
    public void drain() {}
    public void flush() {}
    public void start() { running = true; }
    public void stop() { running = false; }
    public boolean isRunning() { return running; }
    public boolean isActive() { return running; }
    public AudioFormat getFormat() { return format; }
    public int getBufferSize() { return bufferSize; }
    /**
     * A real line reports only the free space left; this one always reports the whole buffer.
     */
    public int available() { return bufferSize; }
    public int getFramePosition() { return (int) frames; }
    public long getLongFramePosition() { return frames; }
    public long getMicrosecondPosition() { return (long) (frames * 1000000 / format.getFrameRate()); }
    public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    public Line.Info getLineInfo() { return new DataLine.Info(SourceDataLine.class, format); }
    public Control[] getControls() { return new Control[0]; }
    public boolean isControlSupported(Control.Type type) { return false; }
    public Control getControl(Control.Type type) { throw new IllegalArgumentException("no controls"); }
    public void addLineListener(LineListener listener) {}
    public void removeLineListener(LineListener listener) {}
  }
}
