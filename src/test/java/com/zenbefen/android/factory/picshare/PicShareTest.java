/*
 * Robolectric tests that drive the share pages against a local poster server, checking what each
 * page shows, saves, shares and toasts. Pages are opened with extras given as a short key=value
 * string. settle waits until the request pool and the main looper are both quiet, and tap finds a
 * view by id or by label. Saved files are checked in the app's picture folder under the names
 * Download gives them.
 */
package com.zenbefen.android.factory.picshare;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.zenbefen.android.factory.ShareMenuView;
import com.zenbefen.android.factory.compshare.R;
import com.zenbefen.android.factory.util.ConfigureUtils;
import com.zenbefen.android.factory.util.DataRequestUtil;
import com.zenbefen.android.factory.util.Util;
import com.zenbefen.android.library.EventUtil;
import com.zenbefen.android.library.bean.EventBean;
import com.zenbefen.android.util.rom.PermissionUtil;
import com.zenbefen.android.util.security.EncodeUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import stubs.PosterServer;

@RunWith(RobolectricTestRunner.class)
public class PicShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    private String poster;

    @Before
    public void setUp() throws Exception {
        // The port property picks a fixed port; 0 lets the system choose a free one.
        server = PosterServer.start(Integer.getInteger("port", 0));
        // Set before any page opens, so BaseSimpleActivity keeps it instead of reading its own
        // api_url.
        ConfigureUtils.api_map = Map.of("api_url", "http://localhost:" + server.getAddress().getPort() + "/");
        // The image URL most tests load; Download names its copy from this exact string.
        poster = ConfigureUtils.api_map.get("api_url") + "posters/abc.png";
        // FileProvider keeps the roots it found first; each test has a storage folder of its own.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Granted up front, so Download's request succeeds at once in most tests.
        shadowOf(app).grantPermissions(PermissionUtil.getImageStoragePermission());
    }

    @After
    public void tearDown() {
        // Stopping with no delay frees the port for the next test.
        server.stop(0);
    }

    /** The README's start, the user allowing storage. */
    @Test
    public void start() throws Exception {
        String name = System.getProperty("page");
        // The page property names a class in the factory package; without it the launcher page
        // opens.
        ArrayList<Activity> pages = new ArrayList<>(Arrays.asList(open(name == null ? app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())
                : new Intent().setClassName(app, "com.zenbefen.android.factory." + name), System.getProperty("extras", ""))));
        // A leading "open" step prints the state before any tap.
        for (String tap : ("open," + System.getProperty("taps", "")).split(",")) {
            // Taps go to the newest page still open, falling back to the first.
            Activity top = pages.stream().filter(page -> !page.isFinishing()).reduce((a, b) -> b).orElse(pages.get(0));
            if (tap.equals("swipe")) {
                ViewPager pager = top.findViewById(R.id.viewpager);
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else if (!tap.equals("open")) {
                tap(top, tap);
            }
            System.out.println("after " + tap + ": " + ShadowToast.shownToastCount() + " toasts, the last " + ShadowToast.getTextOfLatestToast());
            // Drains every started intent; only those aimed at this package open as pages, and
            // others, such as a chooser, are only printed.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                System.out.println("  started " + started + " " + started.getExtras());
                if (app.getPackageName().equals(started.getComponent() == null ? null : started.getComponent().getPackageName())) {
                    pages.add(open(started, ""));
                }
            }
            for (Activity page : pages) {
                System.out.println("  " + page.getLocalClassName() + (page.isFinishing() ? " closed;" : ";") + shows(page));
            }
            System.out.println("  saved " + Arrays.toString(new File(Util.getPicSavePath()).list()));
        }
    }

    /** The posters' sizes, then the menu's labels. */
    private static String shows(Activity page) {
        return shows(page.getWindow().getDecorView());
    }

    private static String shows(View view) {
        String shown = "";
        // Poster views report their drawable's intrinsic size; direct children of ShareMenuView
        // report their labels.
        if (view.getId() == R.id.share_pic || view.getId() == R.id.iv_poster) {
            Drawable poster = ((ImageView) view).getDrawable();
            shown = poster == null ? " no poster," : " poster " + poster.getIntrinsicWidth() + "x" + poster.getIntrinsicHeight() + ",";
        } else if (view.getParent() instanceof ShareMenuView) {
            shown = " " + ((TextView) view).getText();
        }
        // Depth-first, so the text follows the layout's order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            shown += shows(((ViewGroup) view).getChildAt(i));
        }
        return shown;
    }

    /** Opens the page with extras key=value,... (a|b is a list). */
    private static <T extends Activity> T open(Intent intent, String extras) throws Exception {
        // Example: "a=1,b=x|y|" puts the string a=1 and the list b=[x, y]. split drops the
        // trailing empty item, and a pair with no '=' is skipped, so "" adds nothing.
        for (String[] pair : Arrays.stream(extras.split(",")).map(extra -> extra.split("=", 2)).toArray(String[][]::new)) {
            if (pair.length == 2 && pair[1].contains("|")) {
                intent.putStringArrayListExtra(pair[0], new ArrayList<>(Arrays.asList(pair[1].split("\\|"))));
            } else if (pair.length == 2) {
                intent.putExtra(pair[0], pair[1]);
            }
        }
        // setup() runs the page through create, start and resume before settle lets its requests
        // finish.
        T page = Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        settle();
        return page;
    }

    private CompPictureShare7Activity open7(String extras) throws Exception {
        return open(new Intent(app, CompPictureShare7Activity.class), extras);
    }

    private CompPictureShareSpecialActivity openSpecial(String... posters) throws Exception {
        // The trailing '|' makes even a single poster a list extra.
        return open(new Intent(app, CompPictureShareSpecialActivity.class), posters.length == 0 ? "" : "share_multi_poster_images=" + String.join("|", posters) + "|");
    }

    private static void settle() throws InterruptedException {
        // Needs ten quiet rounds in a row and gives up after 500; each round advances the main
        // looper by 100 ms so posted answers run.
        for (int round = 0, quiet = 0; quiet < 10 && round < 500; round++) {
            Thread.sleep(10);
            // Busy while a request thread is active or the main looper has pending work.
            boolean busy = ((ThreadPoolExecutor) DataRequestUtil.executor).getActiveCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Taps the view with that id, or else that label. */
    private static void tap(Activity page, String name) throws InterruptedException {
        // An id name wins over a label; getIdentifier returns 0 when no such id exists.
        int id = page.getResources().getIdentifier(name, "id", page.getPackageName());
        View view = id != 0 ? page.findViewById(id) : find(page.getWindow().getDecorView(), name);
        // Climbs to the nearest ancestor that handles clicks, as when a label sits inside a
        // clickable row.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View find(View view, String label) {
        // Returns the first TextView, in depth-first order, whose text equals the label.
        View found = view instanceof TextView && label.contentEquals(((TextView) view).getText()) ? view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = find(((ViewGroup) view).getChildAt(i), label);
        }
        return found;
    }

    private static File saved(String name) {
        return new File(Util.getPicSavePath(), name);
    }

    private File download() {
        // Where Download saves the poster: the MD5 of the URL plus its png extension.
        return saved(EncodeUtils.md5(poster) + ".png");
    }

    private String shared() {
        // Consumes the next started intent and returns its shared file URI.
        return shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM).toString();
    }

    @Test
    public void posterPageShowsPosterAndSavesCopyRetryingDecoded() throws Exception {
        // Both the plain and the URL-encoded address must show the 75x134 poster and leave
        // abc.png; delete also clears it for the second pass.
        for (String address : new String[]{poster, URLEncoder.encode(poster, "UTF-8")}) {
            assertEquals(" poster 75x134,", shows(open7("poster_img=" + address)));
            assertTrue(saved("abc.png").delete());
        }
    }

    @Test
    public void posterPageMakesPosterOnServer() throws Exception {
        open7("data_id=42,poster_type=7");
        assertTrue(saved("poster_42_7.png").isFile());
    }

    @Test
    public void pagesShowNothingWhenServerFails() throws Exception {
        // With nothing listening, every request ends in the error path.
        server.stop(0);
        CompPictureShare7Activity page = open7("data_id=42");
        assertEquals(" no poster,", shows(page));
        assertFalse(page.isFinishing());
        // The multi-poster page gets no pager adapter when fetching posters fails.
        assertNull(((ViewPager) openSpecial().findViewById(R.id.viewpager)).getAdapter());
    }

    @Test
    public void saveDownloadsOnceTellsGalleryAndToastsFailure() throws Exception {
        CompPictureShare7Activity page = open7("poster_img=" + poster);
        tap(page, "ll_save_view");
        File file = download();
        assertEquals(app.getString(R.string.download_sava_success), ShadowToast.getTextOfLatestToast());
        assertTrue(file.length() > 0);
        // The first broadcast is Download's media scan.
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).getBroadcastIntents().get(0).getAction());
        // Shrinking the file to one byte shows whether the second save downloads again: it must
        // not, yet it still toasts.
        Files.write(file.toPath(), new byte[]{1});
        tap(page, "ll_save_view");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(1, file.length());
        // An address the server cannot serve toasts failure and leaves no jpeg file, since "pngx"
        // is not a picture type.
        tap(open7("poster_img=" + poster + "x"), "ll_save_view");
        assertEquals(app.getString(R.string.download_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(saved(EncodeUtils.md5(poster + "x") + ".jpeg").exists());
    }

    @Test
    public void saveWaitsForPermission() throws Exception {
        // Denied up front, so tapping save makes the page ask, and the answer is then fed in by
        // hand.
        shadowOf(app).denyPermissions(PermissionUtil.getImageStoragePermission());
        for (int answer : new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            CompPictureShare7Activity page = open7("poster_img=" + poster);
            tap(page, "ll_save_view");
            page.onRequestPermissionsResult(7, shadowOf(page).getLastRequestedPermission().requestedPermissions, new int[]{answer});
            settle();
            // Toast counts add up across both passes: none after the denial, one after the grant.
            assertEquals(answer == PackageManager.PERMISSION_GRANTED ? 1 : 0, ShadowToast.shownToastCount());
            assertEquals(answer == PackageManager.PERMISSION_GRANTED, download().isFile());
        }
    }

    @Test
    public void posterPageSharesThroughSharePage() throws Exception {
        CompPictureShare7Activity page = open7("poster_img=" + poster + ",sign=news");
        tap(page, "ll_share_view");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(poster, started.getStringExtra("pic_url"));
        assertEquals("news", started.getStringExtra("sign"));
        Activity sharePage = open(started, "");
        // Download follows the platforms as the last item.
        assertTrue(shows(sharePage).endsWith("钉钉 短信 邮件 下载"));
        tap(sharePage, "QQ");
        assertEquals("com.tencent.mobileqq", shadowOf(app).peekNextStartedActivity().getPackage());
        // Shared as a file, so the share page received pic_path as well as pic_url.
        assertTrue(shared().endsWith("/abc.png"));
        // Sharing finishes the share page and the poster page behind it.
        assertTrue(sharePage.isFinishing() && page.isFinishing());
    }

    @Test
    public void posterPageCloses() throws Exception {
        // With no extras the page closes at once with an error toast.
        assertTrue(open7("").isFinishing());
        assertEquals("参数错误！", ShadowToast.getTextOfLatestToast());
        CompPictureShare7Activity page = open7("poster_img=" + poster);
        tap(page, "tv_cancel");
        assertTrue(page.isFinishing());
    }

    @Test
    public void multiPosterPageSharesPosterInView() throws Exception {
        CompPictureShareSpecialActivity page = openSpecial(poster, poster.replace("abc", "b"));
        // Each poster is saved under its file name plus its index in the list.
        assertTrue(saved("abc0.png").isFile() && saved("b1.png").isFile());
        ((ViewPager) page.findViewById(R.id.viewpager)).setCurrentItem(1);
        tap(page, "微博");
        // The platform shares the poster in view, not the first one.
        assertTrue(shared().endsWith("/b1.png"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void multiPosterPageFetchesPostersAndPutsDownloadFirstWithoutMessageAndEmail() throws Exception {
        // Without a poster list the page fetches three posters from the server; its menu starts
        // with download and leaves out message and email.
        assertEquals(" poster 75x134, poster 75x134, poster 75x134, 下载 微信好友 朋友圈 微博 QQ QQ空间 Facebook 钉钉",
                shows(openSpecial()));
        assertTrue(saved("poster__10.png").isFile());
    }

    @Test
    public void multiPosterPageCloses() throws Exception {
        // Three ways out: the cancel button, a tap on a poster, and the finish event that
        // ShareUtils posts.
        for (String tap : new String[]{"tv_cancel", "iv_poster", null}) {
            CompPictureShareSpecialActivity page = openSpecial(poster);
            if (tap != null) {
                tap(page, tap);
            } else {
                EventUtil.getInstance().post(new EventBean("sign", "share_action_page_finished"));
            }
            assertTrue(page.isFinishing());
        }
    }

    @Test
    public void multiPosterPageSavesAndDownloadsPosterThatLoadsOnlyDecoded() throws Exception {
        // The download is named from the decoded URL, since download() hashes the plain poster
        // address.
        CompPictureShareSpecialActivity page = openSpecial(URLEncoder.encode(poster, "UTF-8"));
        tap(page, "下载");
        assertTrue(saved("abc0.png").isFile());
        assertTrue(download().isFile());
        assertEquals(app.getString(R.string.download_sava_success), ShadowToast.getTextOfLatestToast());
        assertFalse(page.isFinishing());
    }
}
