// Stand-in for a sound card: these machines have none, so Java Sound gets this one device. Its
// capture line yields a steady tone in the requested format, paced in real time; its playback
// line takes what is written.
package at.lineapp.stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public class StandInMixerProvider extends MixerProvider {

    private static final StandInMixer mixer = new StandInMixer();

    @Override
    public Mixer.Info[] getMixerInfo() {
        return new Mixer.Info[] {mixer.getMixerInfo()};
    }

    @Override
    public Mixer getMixer(Mixer.Info info) {
        if (info == null || mixer.getMixerInfo().equals(info)) {
            return mixer;
        }
        throw new IllegalArgumentException("no such mixer: " + info);
    }
}
