// Stands in for the Android host under Robolectric: the MediaStore provider, media info for MediaPlayer
// worked out from the files, and the system's part in starting services and binding them.
package host;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.elribex.music.player.player.BridgeService;
import com.elribex.music.player.player.e_player.ERemotePlayerService;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

public final class Host {
    private static Application application;
    private static MediaStoreProvider mediaStore;
    private static Map<Class<?>, ServiceController<? extends Service>> services;
    private static Set<Intent.FilterComparison> bound;
    private static int startId;

    private Host() {
    }

    /** Registers the MediaStore provider and the media info source; call once per test, before the app runs. */
    public static void install(Application app) {
        application = app;
        services = new LinkedHashMap<>();
        bound = new HashSet<>();
        startId = 0;
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        // A descriptor source is keyed by the path of the file it is open on.
        DataSource.setFileDescriptorTransform((fd, offset) -> pathOf(fd));
        ShadowMediaPlayer.setMediaInfoProvider(Host::mediaInfo);
    }

    /** Adds WAV files to the MediaStore; a folder adds every .wav file under it. */
    public static void addMusic(File... files) throws IOException {
        for (File file : files) {
            File[] children = file.listFiles();
            if (children != null) {
                addMusic(children);
            } else if (file.getName().toLowerCase().endsWith(".wav")) {
                mediaStore.add(file);
            }
        }
    }

    /** Writes six short WAV files under dir in three folders; "Jingle" is shorter than 60 s. */
    public static File[] writeSampleMusic(File dir) throws IOException {
        File[] files = {
                new File(dir, "Anna Berg/morning_light.wav"), new File(dir, "Anna Berg/river_road.wav"),
                new File(dir, "The Lanterns/night_train.wav"), new File(dir, "The Lanterns/paper_moon.wav"),
                new File(dir, "Recordings/untitled_take.wav"), new File(dir, "Recordings/jingle.wav")};
        Wav.write(files[0], "Morning Light", "Anna Berg", "First Songs", 64, 440);
        Wav.write(files[1], "River Road", "Anna Berg", "First Songs", 70, 494);
        Wav.write(files[2], "Night Train", "The Lanterns", "Stations", 66, 330);
        Wav.write(files[3], "Paper Moon", "The Lanterns", "Late Hours", 61, 392);
        Wav.write(files[4], null, null, null, 68, 262);
        Wav.write(files[5], "Jingle", "Anna Berg", "First Songs", 20, 523);
        return files;
    }

    /**
     * Runs the main looper, then creates each service that was started (once per class) and delivers its
     * start command, until nothing more is pending. BridgeService's bind of ERemotePlayerService is made ready
     * first. bindService also records its Intent among the started ones; such an Intent is taken as the bind.
     */
    @SuppressWarnings("unchecked")
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            if (!bound.contains(new Intent.FilterComparison(intent))) {
                Class<? extends Service> cls;
                try {
                    cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                if (cls == BridgeService.class) {
                    bindable(ERemotePlayerService.class);
                }
                ServiceController<? extends Service> controller = services.get(cls);
                if (controller == null) {
                    controller = Robolectric.buildService(cls, intent).create();
                    services.put(cls, controller);
                }
                controller.withIntent(intent).startCommand(0, ++startId);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Creates the service if it is not running and hands its onBind binder to every later bindService of
     * new Intent(context, cls), so the caller's ServiceConnection receives it when the main looper runs.
     */
    public static <T extends Service> T bindable(Class<T> cls) {
        Intent intent = new Intent(application, cls);
        ServiceController<? extends Service> controller = services.get(cls);
        if (controller == null) {
            controller = Robolectric.buildService(cls, intent).create();
            services.put(cls, controller);
        }
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(),
                controller.get().onBind(intent));
        bound.add(new Intent.FilterComparison(intent));
        return cls.cast(controller.get());
    }

    /** The running service of that class, or null. */
    public static <T extends Service> T service(Class<T> cls) {
        ServiceController<? extends Service> controller = services.get(cls);
        return controller == null ? null : cls.cast(controller.get());
    }

    /** Destroys the services, the last created first. */
    public static void shutdown() {
        List<ServiceController<? extends Service>> list = new ArrayList<>(services.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            list.get(i).destroy();
        }
        services.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String pathOf(FileDescriptor fd) {
        try {
            Field field = FileDescriptor.class.getDeclaredField("fd");
            field.setAccessible(true);
            return Files.readSymbolicLink(Paths.get("/proc/self/fd/" + field.getInt(fd))).toString();
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Cannot find the file of " + fd, e);
        }
    }

    /** A WAV source's length from its header; an http source is fetched, as a player would. Null for others. */
    private static ShadowMediaPlayer.MediaInfo mediaInfo(DataSource source) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            String name = (String) field.get(source);
            Wav wav;
            if (name.startsWith("http:") || name.startsWith("https:")) {
                try (InputStream in = new URL(name).openStream()) {
                    wav = Wav.read(in, false);
                    byte[] buffer = new byte[65536];
                    while (in.read(buffer) > 0) {
                        // read to the end, so a caching proxy in between sees the whole stream
                    }
                }
            } else {
                File file = new File(name.startsWith("file:") ? Uri.parse(name).getPath() : name);
                wav = file.isFile() ? Wav.read(file) : null;
            }
            return wav == null ? null : new ShadowMediaPlayer.MediaInfo((int) wav.duration, 0);
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
