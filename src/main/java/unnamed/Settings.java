package unnamed;

/** 音乐 (skeleton) */
public final class Settings {
	public static boolean playing;
	public static boolean musicOn;
	public static boolean sfxOn;

	public static final void load(String name, byte count) {
	}

	public static final void playMusic(int track, int loop) {
	}

	public static final void stop(int track) {
	}

	public static final int current() {
		return -1;
	}

	public static final int getMusicVolume() {
		return 0;
	}

	public static final void setMusicVolume(int volume) {
	}
}
