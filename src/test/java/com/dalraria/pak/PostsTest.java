package com.dalraria.pak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostsTest extends ServerTest {

    String pak;
    PakDetail detail;

    @Before
    public void addPak() throws Exception {
        register("bob");
        register("carl");
        pak = post("addPak.php", "pText=Vacances&pUserID=1");
    }

    private void openPak(int userID) {
        logIn(userID, userID == 1 ? "bob" : "carl", "user@mail.fr");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PakDetail.class).putExtra("pak", new Pak(Integer.parseInt(pak), "Vacances"));
        detail = Robolectric.buildActivity(PakDetail.class, intent).setup().get();
    }

    private String addPost(int userID, String text) throws Exception {
        return post("addPost.php", "pPakID=" + pak + "&pUserID=" + userID + "&pText=" + text);
    }

    private AddPostDialog openDialog() {
        detail.addPost.performClick();
        return (AddPostDialog) ShadowDialog.getLatestDialog();
    }

    private static int heart(View item) {
        return shadowOf(item.findViewById(R.id.postLike).getBackground()).getCreatedFromResId();
    }

    private View like(View item) throws InterruptedException {
        View heart = item.findViewById(R.id.postLike);
        heart.performClick();
        waitFor(heart::isClickable);
        return item;
    }

    @Test
    public void aPakShowsItsPostsInTwoColumnsAndReloadsWhenPulled() throws Exception {
        addPost(2, "Bonjour");
        openPak(1);
        assertEquals("Vacances", detail.pakText.getText().toString());
        View item = item(detail.recyclerView, 0);
        assertEquals("À l'instant par carl", text(item, R.id.postUsername));
        assertEquals("Bonjour", text(item, R.id.postText));
        assertEquals("0", text(item, R.id.postNumberLike));
        assertEquals(R.drawable.no_like, heart(item));
        assertEquals(2, ((StaggeredGridLayoutManager) detail.recyclerView.getLayoutManager()).getSpanCount());

        addPost(1, "Salut");
        pullDown(detail.swipeRefreshLayout);
        waitFor(() -> detail.adapter.getItemCount() == 2);
        assertEquals("Salut", text(item(detail.recyclerView, 0), R.id.postText));
    }

    @Test
    public void aTextPostIsSentAndShowsFirst() throws Exception {
        addPost(1, "Ancien");
        openPak(2);
        waitFor(() -> detail.adapter.getItemCount() == 1);
        AddPostDialog dialog = openDialog();
        dialog.choiceText.performClick();
        dialog.postText.setText("Nouveau");
        dialog.sendText.performClick();

        waitFor(() -> detail.adapter.getItemCount() == 2);
        assertEquals("Nouveau", text(item(detail.recyclerView, 0), R.id.postText));
        assertTrue(post("getPosts.php", "pPakID=" + pak + "&pUserID=2").startsWith("[{\"pId\":" + detail.adapter.list.get(0).id + ",\"pPakID\":" + pak + ",\"pUserID\":2,\"pUsername\":\"carl\",\"pText\":\"Nouveau\""));
    }

    @Test
    public void anImageFromTheGalleryIsResizedSentAndShownFullScreen() throws Exception {
        openPak(1);
        AddPostDialog dialog = openDialog();
        dialog.choicePhoto.performClick();
        dialog.fromGallery.performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        ShadowBitmapFactory.provideWidthAndHeightHints(picked, 800, 400);
        shadowOf(detail).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        Bitmap preview = ((BitmapDrawable) dialog.imageSelected.getDrawable()).getBitmap();
        assertEquals(500, preview.getWidth());
        assertEquals(250, preview.getHeight());

        dialog.postTextOfImage.setText("Plage");
        dialog.sendImage.performClick();
        waitFor(() -> detail.adapter.getItemCount() == 1);
        ImageView image = (ImageView) item(detail.recyclerView, 0).findViewById(R.id.postImage);
        waitFor(() -> image.getDrawable() != null);
        assertEquals("Plage", detail.adapter.list.get(0).text);

        image.performClick();
        Dialog fullScreen = ShadowDialog.getLatestDialog();
        assertTrue(fullScreen.isShowing());
        ImageView shown = (ImageView) find(fullScreen.getWindow().getDecorView(), ImageView.class);
        assertSame(((BitmapDrawable) image.getDrawable()).getBitmap(), ((BitmapDrawable) shown.getDrawable()).getBitmap());
    }

    @Test
    public void tappingAnImageStillLoadingShowsNothing() throws Exception {
        // A text post first gives the image an address that no other test loads, as Picasso's
        // memory cache outlives a test.
        addPost(1, "Avant");
        post("addPost.php", "pPakID=" + pak + "&pUserID=1&pText=" + imageField());
        openPak(1);
        Dialog latest = ShadowDialog.getLatestDialog();
        item(detail.recyclerView, 0).findViewById(R.id.postImage).performClick();
        assertSame(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void tappingThePickedImageCancelsIt() throws Exception {
        openPak(1);
        AddPostDialog dialog = openDialog();
        dialog.choicePhoto.performClick();
        dialog.showImageSelected(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        dialog.imageSelected.performClick();
        assertEquals(View.GONE, dialog.imageSelectedContainer.getVisibility());
        assertEquals(View.VISIBLE, dialog.imageSourceContainer.getVisibility());
        assertNull(((BitmapDrawable) dialog.imageSelected.getDrawable()).getBitmap());
    }

    @Test
    public void anImageSearchOpensTheBrowserWithTheQueryEncoded() {
        openPak(1);
        AddPostDialog dialog = openDialog();
        dialog.choicePhoto.performClick();
        dialog.fromSearch.performClick();
        dialog.searchText.setText("chat noir");
        dialog.searchText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));

        Intent browser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.google.com/images?q=chat%20noir", browser.getDataString());
        assertEquals(View.VISIBLE, dialog.imageSourceContainer.getVisibility());
        assertEquals(View.GONE, dialog.searchImageContainer.getVisibility());
    }

    @Test
    public void aLikeShowsAtOnceAndIsKeptByTheServer() throws Exception {
        addPost(1, "Bonjour");
        openPak(2);
        View item = like(item(detail.recyclerView, 0));
        assertEquals("1", text(item, R.id.postNumberLike));
        assertEquals(R.drawable.like, heart(item));

        pullDown(detail.swipeRefreshLayout);
        waitFor(() -> detail.adapter.list.get(0).liked);
        assertEquals("1", text(item(detail.recyclerView, 0), R.id.postNumberLike));
        assertEquals(R.drawable.like, heart(item(detail.recyclerView, 0)));
    }

    @Test
    public void aSecondTapTakesTheLikeBack() throws Exception {
        addPost(1, "Bonjour");
        openPak(2);
        View item = like(like(item(detail.recyclerView, 0)));
        assertEquals("0", text(item, R.id.postNumberLike));
        assertEquals(R.drawable.no_like, heart(item));
        assertTrue(post("getPosts.php", "pPakID=" + pak + "&pUserID=2").contains("\"pLikeCount\":0,\"pLiked\":0"));
    }

    @Test
    public void deletingAPostRemovesItOnTheServerAndFromTheList() throws Exception {
        addPost(2, "A+supprimer");
        openPak(2);
        choose(openMenu(item(detail.recyclerView, 0).findViewById(R.id.postMore)), "Supprimer");
        waitFor(() -> detail.adapter.getItemCount() == 0);
        assertEquals("[]", post("getPosts.php", "pPakID=" + pak + "&pUserID=2"));
    }

    @Test
    public void deleteIsOfferedToTheAuthorAndToUserOneOnly() throws Exception {
        addPost(1, "De+bob");
        addPost(2, "De+carl");
        openPak(2);
        assertEquals("Supprimer, Signaler", titles(openMenu(item(detail.recyclerView, 0).findViewById(R.id.postMore))));
        assertEquals("Signaler", titles(openMenu(item(detail.recyclerView, 1).findViewById(R.id.postMore))));
        openPak(1);
        assertEquals("Supprimer, Signaler", titles(openMenu(item(detail.recyclerView, 0).findViewById(R.id.postMore))));
    }

    @Test
    public void aPostWithTenLikesIsNotDeleted() throws Exception {
        String post = addPost(1, "Populaire");
        for (int user = 1; user <= 10; user++) post("likePost.php", "postID=" + post + "&userID=" + user + "&like=1");
        openPak(1);
        choose(openMenu(item(detail.recyclerView, 0).findViewById(R.id.postMore)), "Supprimer");
        Thread.sleep(300);
        waitFor(() -> detail.adapter.getItemCount() == 1);
        assertTrue(post("getPosts.php", "pPakID=" + pak + "&pUserID=1").contains("Populaire"));
    }

    @Test
    public void resizingKeepsTheRatioWithTheLongerSideAtTheMaximum() {
        Bitmap portrait = new Common().getResizedBitmap(Bitmap.createBitmap(300, 600, Bitmap.Config.ARGB_8888), 500);
        assertEquals(250, portrait.getWidth());
        assertEquals(500, portrait.getHeight());
    }

    @Test
    public void theLatestPostsShowTheUsersOwnLikesAndOpenTheirPak() throws Exception {
        String liked = addPost(1, "Bonjour");
        post("likePost.php", "postID=" + liked + "&userID=2&like=1");
        logIn(2, "carl", "carl@mail.fr");
        NewsfeedsContainer container = Robolectric.buildActivity(NewsfeedsContainer.class).setup().get();
        ViewPager pager = (ViewPager) container.findViewById(R.id.vpNewsfeeds);
        PostsNewsfeed feed = (PostsNewsfeed) pager.getAdapter().instantiateItem(pager, 1);

        View item = item(feed.recyclerView, 0);
        assertEquals("Vacances", text(item, R.id.postPakText));
        assertEquals(R.drawable.like, heart(item));
        addPost(2, "Salut");
        pullDown(feed.swipeRefreshLayout);
        waitFor(() -> feed.adapter.getItemCount() == 2);
        rebuildView(feed);

        item(feed.recyclerView, 1).findViewById(R.id.postPakText).performClick();
        Intent open = shadowOf(container).getNextStartedActivity();
        assertEquals(PakDetail.class.getName(), open.getComponent().getClassName());
        assertEquals("Vacances", ((Pak) open.getParcelableExtra("pak")).text);
    }
}
