package unnamed;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.Clip;

/**
 * A sound being played: the clip and the stream it reads, kept in AppUtils.activeSounds until
 * AppUtils.releaseFinishedSounds closes them.
 */
public class PlaybackEntry
{
    /**
     * Closed together with the clip once playback has ended, by AppUtils.releaseFinishedSounds.
     */
    public AudioInputStream stream;
    public Clip clip;

    public PlaybackEntry(AudioInputStream stream, Clip clip)
    {
        this.stream = stream;
        this.clip = clip;
    }
}
