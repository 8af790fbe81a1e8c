package com.dalraria.pak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PaksTest extends ServerTest {

    NewsfeedsContainer container;
    PaksNewsfeed feed;

    private void openFeed(int userID) {
        logIn(userID, "user" + userID, "user" + userID + "@mail.fr");
        container = Robolectric.buildActivity(NewsfeedsContainer.class).setup().get();
        ViewPager pager = (ViewPager) container.findViewById(R.id.vpNewsfeeds);
        feed = (PaksNewsfeed) pager.getAdapter().instantiateItem(pager, 0);
    }

    private static int pakOf(Intent intent) {
        assertEquals(PakDetail.class.getName(), intent.getComponent().getClassName());
        return ((Pak) intent.getParcelableExtra("pak")).id;
    }

    @Test
    public void theFeedListsPaksNewestFirstWithTheirPreviews() throws Exception {
        register("bob");
        post("addPak.php", "pText=Premier&pUserID=1");
        String pak = post("addPak.php", "pText=Second&pUserID=1");
        post("addPost.php", "pPakID=" + pak + "&pUserID=1&pText=Bonjour");
        String image = post("addPost.php", "pPakID=" + pak + "&pUserID=1&pText=" + imageField());
        post("likePost.php", "postID=" + image + "&userID=1&like=1");
        openFeed(1);

        View card = item(feed.recyclerView, 0);
        assertEquals("Second", text(card, R.id.pakText));
        assertEquals("À l'instant - bob", text(card, R.id.pakUsernameDate));
        assertEquals("2 posts", text(card, R.id.pakNumberPosts));
        RecyclerView previews = (RecyclerView) card.findViewById(R.id.pakPreview);
        ImageView imagePreview = (ImageView) item(previews, 0).findViewById(R.id.postPreviewImage);
        waitFor(() -> imagePreview.getDrawable() != null);
        assertEquals(View.GONE, item(previews, 0).findViewById(R.id.postPreviewText).getVisibility());
        assertEquals("Bonjour", text(item(previews, 1), R.id.postPreviewText));

        View other = item(feed.recyclerView, 1);
        assertEquals("Premier", text(other, R.id.pakText));
        assertEquals(View.GONE, other.findViewById(R.id.pakPreview).getVisibility());

        item(previews, 1).performClick();
        assertEquals(Integer.parseInt(pak), pakOf(shadowOf(container).getNextStartedActivity()));
    }

    @Test
    public void scrollingNearTheEndLoadsTheNextTwenty() throws Exception {
        for (int i = 1; i <= 25; i++) post("addPak.php", "pText=Pak+" + i + "&pUserID=1");
        openFeed(1);
        waitFor(() -> feed.adapter.getItemCount() == 20);

        feed.recyclerView.scrollBy(0, 5000);
        waitFor(() -> feed.adapter.getItemCount() == 25);
        assertEquals("Pak 5", feed.adapter.list.get(20).text);
        assertEquals("Pak 1", feed.adapter.list.get(24).text);
    }

    @Test
    public void pullingDownReloadsFromTheFirstPage() throws Exception {
        post("addPak.php", "pText=Ancien&pUserID=1");
        openFeed(1);
        waitFor(() -> feed.adapter.getItemCount() == 1);
        post("addPak.php", "pText=Nouveau&pUserID=1");

        pullDown(feed.swipeRefreshLayout);
        waitFor(() -> feed.adapter.getItemCount() == 2);
        assertEquals("Nouveau", text(item(feed.recyclerView, 0), R.id.pakText));
        assertEquals("Ancien", feed.adapter.list.get(1).text);

        rebuildView(feed);
        assertEquals("Nouveau", text(item(feed.recyclerView, 0), R.id.pakText));
    }

    @Test
    public void theAddButtonSendsAPakThatShowsAtTheTop() throws Exception {
        register("bob");
        openFeed(1);
        feed.btnAddPak.performClick();
        AddPakDialog dialog = (AddPakDialog) ShadowDialog.getLatestDialog();
        dialog.text.setText("Mon pak");
        dialog.button.performClick();

        waitFor(() -> feed.adapter.getItemCount() == 1);
        assertEquals("Mon pak", text(item(feed.recyclerView, 0), R.id.pakText));
        assertTrue(post("getPaks.php", "row=0").contains("\"pId\":" + feed.adapter.list.get(0).id + ",\"pUserID\":1,\"pUsername\":\"bob\",\"pText\":\"Mon pak\""));
    }

    @Test
    public void deletingAPakRemovesItOnTheServerAndFromTheList() throws Exception {
        String pak = post("addPak.php", "pText=A+supprimer&pUserID=2");
        post("addPost.php", "pPakID=" + pak + "&pUserID=2&pText=Bonjour");
        openFeed(2);

        choose(openMenu(item(feed.recyclerView, 0).findViewById(R.id.pakMore)), "Supprimer");
        waitFor(() -> feed.adapter.getItemCount() == 0);
        assertEquals("[]", post("getPaks.php", "row=0"));
    }

    @Test
    public void tappingACardOpensItsPak() throws Exception {
        String pak = post("addPak.php", "pText=Ouvrir&pUserID=1");
        openFeed(1);

        item(feed.recyclerView, 0).performClick();
        assertEquals(Integer.parseInt(pak), pakOf(shadowOf(container).getNextStartedActivity()));
    }

    @Test
    public void deleteIsOfferedToTheAuthorAndToUserOneOnly() throws Exception {
        post("addPak.php", "pText=De+trois&pUserID=3");
        post("addPak.php", "pText=De+deux&pUserID=2");
        openFeed(2);
        assertEquals("Supprimer, Signaler", titles(openMenu(item(feed.recyclerView, 0).findViewById(R.id.pakMore))));
        assertEquals("Signaler", titles(openMenu(item(feed.recyclerView, 1).findViewById(R.id.pakMore))));

        openFeed(1);
        assertEquals("Supprimer, Signaler", titles(openMenu(item(feed.recyclerView, 1).findViewById(R.id.pakMore))));
    }

    @Test
    public void aPakWithTenPostsIsNotDeleted() throws Exception {
        String pak = post("addPak.php", "pText=Populaire&pUserID=1");
        for (int i = 0; i < 10; i++) post("addPost.php", "pPakID=" + pak + "&pUserID=1&pText=Post");
        openFeed(1);

        choose(openMenu(item(feed.recyclerView, 0).findViewById(R.id.pakMore)), "Supprimer");
        Thread.sleep(300);
        waitFor(() -> feed.adapter.getItemCount() == 1);
        assertTrue(post("getPaks.php", "row=0").contains("Populaire"));
    }

    @Test
    public void datesReadAsRecentPhrasesThenAsTheDay() {
        Common common = new Common();
        long now = System.currentTimeMillis();
        long minute = 60000;
        assertEquals("À l'instant", common.convertDateToSentence(new Date(now - 10000)));
        assertEquals("Il y a 5 min", common.convertDateToSentence(new Date(now - 5 * minute)));
        assertEquals("Il y a 3 h", common.convertDateToSentence(new Date(now - 185 * minute)));
        assertEquals("Hier", common.convertDateToSentence(new Date(now - 25 * 60 * minute)));
        assertEquals("Il y a 3 jours", common.convertDateToSentence(new Date(now - 3 * 24 * 60 * minute)));
        Date old = new Date(now - 30L * 24 * 60 * minute);
        assertEquals("Le " + new SimpleDateFormat("dd/MM/yyyy").format(old), common.convertDateToSentence(old));
    }
}
