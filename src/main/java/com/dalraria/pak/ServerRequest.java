/*
 * Sends form-encoded POST requests to one fixed server and turns the text replies into app objects
 * for paks, posts, likes, element actions, registration, credential checks, login and activity
 * updates. Each public method first checks connectivity, shows the shared progress dialog and
 * starts one AsyncTask inner class. That task builds a ContentValues payload in doInBackground,
 * sends it through postRequest to a named script, and parses the reply as a number, a JSON array
 * or a JSON object. Its onPostExecute runs on the UI thread, dismisses the dialog and passes the
 * result to the caller's callback. updateUserActivity is the only call that neither shows nor
 * dismisses the dialog.
 */
package com.dalraria.pak;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Base64;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerRequest {

    Context context;
    /**
     * One dialog is shared by every task this instance starts, so two overlapping requests show
     * and dismiss the same dialog. It is not cancelable, so the user cannot dismiss it; only a
     * task's onPostExecute closes it.
     */
    ProgressDialog progressDialog;
    /**
     * Used for both the connect and the read timeout, in milliseconds, so each phase may wait up
     * to 15 seconds before an IOException ends the request.
     */
    public static final int CONNECTION_TIMEOUT = 15000;
    public static final String SERVER_ADRESS = "https://pak-server.example/";

    public ServerRequest(Context _context) {
        this.context = _context;

        progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Patientez...");

        // Done at construction, so creating a ServerRequest with no active network already shows
        // the toast once, and each later call shows it again.
        checkInternet();
    }
    
    // Vérification d'une connexion
    public boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection at all; a network that exists but is still
        // connecting or unusable is not ruled out here and still returns true.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();

        if (netInfo == null) {
            Toast.makeText(context, "Pas d'internet !", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    // Encodage des données à ajouter dans la requête
    private static String getEncodedData(ContentValues values) throws UnsupportedEncodingException {
        // Builds an application/x-www-form-urlencoded body: each key and value is UTF-8
        // URL-encoded and pairs are joined with '&', so {pText="a b", pUserID=3} gives
        // "pText=a+b&pUserID=3", in whatever order the value set iterates. An empty ContentValues
        // gives an empty string.
        Set s = values.valueSet();
        Iterator itr = s.iterator();
        StringBuilder result = new StringBuilder();
        boolean first = true;
        while (itr.hasNext()) {
            Map.Entry me = (Map.Entry) itr.next();
            // The flag puts a separator before every pair except the first, so the body never
            // starts or ends with '&'.
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(me.getKey().toString(), "UTF-8"));
            result.append("=");
            // Every value, including numbers and booleans put into ContentValues, is sent as its
            // toString text.
            result.append(URLEncoder.encode(me.getValue().toString(), "UTF-8"));
        }
        return result.toString();
    }

    // Requête au serveur
    private String postRequest(String strUrl, ContentValues dataToSend){

        // Le string récupéré
        StringBuilder sb = new StringBuilder();

        // Any IOException from encoding, connecting, writing or reading is caught here and turns
        // into a null return, the same as a non-success status, so callers see only "text" or
        // "null".
        try {

            // Encoder les données
            String encodedParams = getEncodedData(dataToSend);

            // Ouvrir la connection
            URL url = new URL(SERVER_ADRESS + strUrl);
            // The script name is appended to the base address, so strUrl must be a relative path
            // such as "addPak.php" with no leading slash.
            HttpURLConnection con = (HttpURLConnection)url.openConnection();
            con.setReadTimeout(CONNECTION_TIMEOUT);
            con.setConnectTimeout(CONNECTION_TIMEOUT);
            con.setRequestMethod("POST");
            // setDoOutput(true) is what allows a request body to be written; the POST body must be
            // fully written and closed before getResponseCode sends the request and reads the
            // status.
            con.setDoOutput(true);
            con.setDoInput(true);

            // Envoyer les données
            OutputStreamWriter writer = new OutputStreamWriter(con.getOutputStream());
            // The writer uses the platform default charset, which is safe here because URL
            // encoding has already reduced the body to ASCII.
            writer.write(encodedParams);
            writer.flush();
            writer.close();

            // Statut de la réponse
            int status = con.getResponseCode();

            // Récupérer le résultat si 200 ou 201
            if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_CREATED) {
                // Only status 200 or 201 reaches this branch; any other status falls through to
                // the final null without reading the body.
                BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(),"UTF-8"));
                String line;
                while ((line = br.readLine()) != null) {
                    // Each line gets a trailing newline, so a one-line reply "42" comes back as
                    // "42\n"; callers strip it either by keeping only digits or by letting the
                    // JSON parser skip whitespace.
                    sb.append(line+"\n");
                }
                br.close();

                return sb.toString();
            }

        }  catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    // Parser un string vers Date
    private Date parseStringToDate(String strDate) {
        // The format is chosen by the presence of '/': a day/month/year string with slashes uses
        // the first pattern, anything else must be year-month-day plus hours, minutes and seconds.
        // A string that fits neither pattern prints the ParseException and returns null.
        Date date = null;

        if (strDate.contains("/")) {
            try {
                date = new SimpleDateFormat("dd/MM/yyyy").parse(strDate);
            } catch (ParseException pe) {
                System.out.println(pe.toString());
            }
        }
        else {
            try {
                date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(strDate);
            } catch (ParseException pe) {
                System.out.println(pe.toString());
            }
        }

        return date;
    }


    // Ajout d'un pak
    public void addPak (Pak pak, GetIntegerCallback getIntegerCallback){
        // When there is no network, the task never starts and the callback is never called, so the
        // caller's UI gets no result at all rather than an error value.
        if (checkInternet()) {
            progressDialog.show();
            new AddPakAsyncTask(pak, getIntegerCallback).execute();
        }
    }

    // Récupération des paks
    public void getPaks (int startRow, GetPaksCallback getPaksCallback){
        if (checkInternet()) {
            progressDialog.show();
            new GetPaksAsyncTask(startRow, getPaksCallback).execute();
        }
    }

    // Ajout d'un post
    public void addPost (Post post, Bitmap bmp, GetIntegerCallback getIntegerCallback){
        if (checkInternet()) {
            progressDialog.show();
            new AddPostAsyncTask(post, bmp, getIntegerCallback).execute();
        }
    }

    // Récupération des posts
    public void getPosts (Integer pakID, int userID, GetPostsCallback getPostsCallback){
        if (checkInternet()) {
            progressDialog.show();
            new GetPostsAsyncTask(pakID, userID, getPostsCallback).execute();
        }
    }

    // Ajout d'un like
    public void likePost (int postID, int userID, boolean like, GetPostsCallback getPostsCallback){
        if (checkInternet()) {
            progressDialog.show();
            new LikePostAsyncTask(postID, userID, like, getPostsCallback).execute();
        }
    }

    // Action sur un élément (pak ou post)
    public void actionElement (int type, Integer pakID, Integer postID, GetPostsCallback getPostsCallback) {
        if (checkInternet()) {
            progressDialog.show();
            new ActionElementAsyncTask(type, pakID, postID, getPostsCallback).execute();
        }
    }

    // Inscription d'un utilisateur
    public void registerUser (User user, GetIntegerCallback getIntegerCallback) {
        if (checkInternet()) {
            progressDialog.show();
            new RegisterUserAsyncTask(user, getIntegerCallback).execute();
        }
    }

    // Vérification de l'email et du username
    public void checkMailAndUsername (String mail, String username, String deviceID, GetIntegerCallback getIntegerCallback) {
        if (checkInternet()) {
            progressDialog.show();
            new CheckMailAndUsernameAsyncTask(mail, username, deviceID, getIntegerCallback).execute();
        }
    }

    // Connexion
    public void login (User user, GetUserCallback getUserCallback) {
        if (checkInternet()) {
            progressDialog.show();
            new LoginUserAsyncTask(user, getUserCallback).execute();
        }
    }

    // Update user activity
    public void updateUserActivity (int type, int userID, GetIntegerCallback getIntegerCallback) {
        // Unlike the other calls, the progress dialog is not shown here, and the matching task
        // does not dismiss it.
        if (checkInternet()) {
            new UpdateUserActivityAsyncTask(type, userID, getIntegerCallback).execute();
        }
    }

    // Ajouter un pak
    public class AddPakAsyncTask extends AsyncTask<Void,Void,Integer> {

        Pak pak;
        GetIntegerCallback getIntegerCallback;

        /**
         * Inner (non-static) class, so it reaches the outer instance's postRequest and
         * progressDialog directly.
         */
        public AddPakAsyncTask(Pak pak, GetIntegerCallback getIntegerCallback) {
            this.pak = pak;
            this.getIntegerCallback = getIntegerCallback;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            ContentValues dataToSend = new ContentValues();

            dataToSend.put("pText", pak.text);
            dataToSend.put("pUserID", pak.userID);

            // Runs on the AsyncTask background thread; the blocking network call must not run on
            // the UI thread.
            String strResponse = postRequest("addPak.php", dataToSend);

            if (strResponse != null) {
                Integer number = 0;

                try {
                    // Every non-digit character is removed before parsing, so a reply such as "id:
                    // 57\n" becomes 57. A reply with no digits leaves an empty string, and a digit
                    // run too long for an int also fails; both throw NumberFormatException and
                    // keep the default 0. A minus sign is removed too, so "-3" becomes 3.
                    number = Integer.parseInt(strResponse.replaceAll("\\D+",""));
                }
                catch(NumberFormatException numberException) {
                    numberException.printStackTrace();
                }

                return number;
            }

            // A null reply (network error or non-success status) also gives 0, so the callback
            // cannot tell a failure from a server reply of 0.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer number) {
            // onPostExecute runs on the UI thread, so dismissing the dialog and calling back into
            // UI code are allowed here.
            progressDialog.dismiss();
            getIntegerCallback.done(number);
        }
    }

    // Récuperer les paks
    public class GetPaksAsyncTask extends AsyncTask<Void,Void,ArrayList<Pak>> {

        GetPaksCallback getPaksCallback;
        int startRow;

        public GetPaksAsyncTask(int startRow, GetPaksCallback getPaksCallback) {
            this.startRow = startRow;
            this.getPaksCallback = getPaksCallback;
        }

        @Override
        protected ArrayList<Pak> doInBackground(Void... params) {

            ContentValues dataToSend = new ContentValues();
            // startRow is sent as "row"; its meaning as a paging offset is decided on the server
            // side.
            dataToSend.put("row", startRow);

            String strResponse = postRequest("getPaks.php", dataToSend);

            ArrayList<Pak> paks = new ArrayList<>();

            try {
                JSONArray jsonArray = new JSONArray(strResponse);

                // An empty JSON array is reported as null rather than an empty list; callers must
                // handle null for "no paks".
                if (jsonArray.length() == 0) {
                    paks = null;
                }
                else {
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject pakObject = jsonArray.getJSONObject(i);

                        // Parse objects
                        int pak_id = pakObject.getInt("pId");
                        int pak_userID = pakObject.getInt("pUserID");
                        String pak_username = pakObject.getString("pUsername");
                        String pak_text = pakObject.getString("pText");
                        int pak_numberPosts = pakObject.getInt("pNumberPosts");
                        Date pak_date = parseStringToDate(pakObject.getString("pDate"));

                        // Récupération des posts du pak (quatre au maximum)
                        Post[] post = new Post[4];

                        // At most four preview posts are read: with pNumberPosts = 7, j runs 0 to
                        // 3 and reads keys pPost1ID through pPost4ID; with pNumberPosts = 2 only
                        // post[0] and post[1] are filled and the other two slots stay null.
                        for (int j = 0; j < (pak_numberPosts > 4 ? 4 : pak_numberPosts); j++) {
                            int postID = pakObject.getInt("pPost" + (j + 1) + "ID");
                            String postText = pakObject.getString("pPost" + (j + 1) + "Text");
                            boolean hasImage = (pakObject.getInt("pPost" + (j + 1) + "HasImage") == 1);
                            post[j] = new Post(postID, pak_id, postText, hasImage);
                        }

                        // Ajout à la liste
                        paks.add(new Pak(pak_id, pak_userID, pak_username, pak_text, pak_numberPosts, post, pak_date));

                    }
                }

            } catch (Exception e) {
                // Any parse error, including a missing key or an unparseable reply, stops the
                // loop; the paks already added are still returned, so a failure mid-array yields a
                // partial list and a failure before the first item yields an empty list, not null.
                e.printStackTrace();
            }

            return paks;
        }

        @Override
        protected void onPostExecute(ArrayList<Pak> returnedPaks) {
            progressDialog.dismiss();
            getPaksCallback.done(returnedPaks);
        }
    }

    // Ajouter un post
    public class AddPostAsyncTask extends AsyncTask<Void,Void,Integer> {

        Post post;
        Bitmap bmp;
        GetIntegerCallback getIntegerCallback;

        public AddPostAsyncTask(Post post, Bitmap bmp, GetIntegerCallback getIntegerCallback) {
            this.post = post;
            this.bmp = bmp;
            this.getIntegerCallback = getIntegerCallback;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            ContentValues dataToSend = new ContentValues();

            dataToSend.put("pPakID", post.pakID);
            dataToSend.put("pUserID", post.userID);

            // The text key is left out entirely when the post has no text, rather than being sent
            // empty.
            if (post.text != null) {
                dataToSend.put("pText", post.text);
            }

            if (bmp != null) {
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The bitmap is JPEG-compressed at quality 20 out of 100 to keep the upload small,
                // then Base64-encoded so it can travel as an ordinary form field.
                bmp.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                byte[] byte_arr = stream.toByteArray();
                // Base64.DEFAULT inserts line breaks into the encoded text; URL encoding then
                // carries those newlines inside the pImage value.
                String encodedImage = Base64.encodeToString(byte_arr, Base64.DEFAULT);

                dataToSend.put("pImage", encodedImage);
            }

            String strResponse = postRequest("addPost.php", dataToSend);

            if (strResponse != null) {
                Integer number = 0;

                try {
                    // Same digit-only parsing as for paks: non-digits are dropped and an empty or
                    // overlong result falls back to 0.
                    number = Integer.parseInt(strResponse.replaceAll("\\D+",""));
                }
                catch(NumberFormatException numberException) {
                    numberException.printStackTrace();
                }

                return number;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer number) {
            progressDialog.dismiss();
            getIntegerCallback.done(number);
        }
    }

    // Récuperer les posts
    public class GetPostsAsyncTask extends AsyncTask<Void,Void,ArrayList<Post>> {

        GetPostsCallback getPostsCallback;
        Integer pakID;
        Integer userID;
        Integer row;

        public GetPostsAsyncTask(Integer pakID, int userID, GetPostsCallback getPostsCallback) {
            this.getPostsCallback = getPostsCallback;
            this.pakID = pakID;
            this.userID = userID;
        }

        @Override
        protected ArrayList<Post> doInBackground(Void... params) {

            ContentValues dataToSend = new ContentValues();

            // A null pakID means no pak filter: the key is omitted and the sorted-posts script is
            // called instead of the per-pak one.
            if (pakID != null) {
                dataToSend.put("pPakID", pakID);
            }
            dataToSend.put("pUserID", userID);

            // Lecture des posts correspondant à un pak si pakID est donné, sinon des posts triés
            String strResponse = postRequest((pakID != null) ? "getPosts.php" : "getPostsSorted.php", dataToSend);
            ArrayList<Post> posts = new ArrayList<>();

            try {
                JSONArray jsonArray = new JSONArray(strResponse);

                if (jsonArray.length() == 0){
                    posts = null;
                }
                else {
                    for(int i = 0; i < jsonArray.length(); i++){

                        JSONObject postObject = jsonArray.getJSONObject(i);

                        // Parse objects
                        int post_id = postObject.getInt("pId");
                        int post_pakID = postObject.getInt("pPakID");
                        // pPakText is optional in the reply and defaults to an empty string when
                        // absent; every other key is required and a missing one throws.
                        String post_pakText = postObject.has("pPakText") ? postObject.getString("pPakText") : "";
                        int post_userID = postObject.getInt("pUserID");
                        String post_username = postObject.getString("pUsername");
                        String post_text = postObject.getString("pText");
                        int post_likesCount = postObject.getInt("pLikeCount");
                        // The server flags are integers, so only exactly 1 counts as true; 0 or
                        // any other value reads as false.
                        boolean post_liked = (postObject.getInt("pLiked") == 1);
                        Date post_date = parseStringToDate(postObject.getString("pDate"));
                        boolean hasImage = (postObject.getInt("hasImage") == 1);

                        // Ajout à la liste
                        posts.add(new Post(post_id, post_pakID, post_pakText, post_userID, post_username, post_text, post_likesCount, post_liked, post_date, hasImage));

                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // Unlike the pak loader, any parse failure discards posts already read and returns
                // null, the same value as an empty array.
                posts = null;
            }

            return posts;
        }

        @Override
        protected void onPostExecute(ArrayList<Post> returnedPosts) {
            progressDialog.dismiss();
            getPostsCallback.done(returnedPosts);
        }
    }

    // Like un post
    public class LikePostAsyncTask extends AsyncTask<Void,Void,Void> {

        GetPostsCallback getPostsCallback;
        int postID;
        int userID;
        boolean like;

        public LikePostAsyncTask(int postID, int userID, boolean like, GetPostsCallback getPostsCallback) {
            this.postID = postID;
            this.userID = userID;
            this.like = like;
            this.getPostsCallback = getPostsCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {

            ContentValues dataToSend = new ContentValues();

            dataToSend.put("postID", postID);
            dataToSend.put("userID", userID);
            // The boolean is sent as 1 or 0 so the form value is numeric rather than
            // "true"/"false".
            dataToSend.put("like", like ? 1 : 0);

            // The reply is ignored, so success and failure look the same to the caller.
            postRequest("likePost.php", dataToSend);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            // The posts callback always receives null here; it only signals that the request
            // finished, not any refreshed data.
            getPostsCallback.done(null);
        }
    }

    // Action sur un élément (pak ou post)
    public class ActionElementAsyncTask extends AsyncTask<Void,Void,Void> {

        GetPostsCallback getPostsCallback;
        Integer pakID;
        Integer postID;
        Integer type;

        public ActionElementAsyncTask(int type, Integer pakID, Integer postID, GetPostsCallback getPostsCallback) {
            this.type = type;
            this.pakID = pakID;
            this.postID = postID;
            this.getPostsCallback = getPostsCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {

            ContentValues dataToSend = new ContentValues();

            dataToSend.put("type", type);
            // pakID is put even when it is null, while postID is sent only when present.
            dataToSend.put("pakID", pakID);

            if (postID != null) {
                dataToSend.put("postID", postID);
            }

            postRequest("actionElement.php", dataToSend);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            getPostsCallback.done(null);
        }
    }

    // Inscription d'un utilisateur
    public class RegisterUserAsyncTask extends AsyncTask<Void,Void,Void> {

        GetIntegerCallback getIntegerCallback;
        User user;

        public RegisterUserAsyncTask(User user, GetIntegerCallback getIntegerCallback) {
            this.user = user;
            this.getIntegerCallback = getIntegerCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {

            ContentValues dataToSend = new ContentValues();

            dataToSend.put("userName", user.username);
            dataToSend.put("userEmail", user.email);
            dataToSend.put("userBirthday", user.birthday);
            dataToSend.put("userPassword", user.password);
            dataToSend.put("deviceID", user.deviceID);

            // The server reply is discarded; the callback below gets null whether registration
            // succeeded or not.
            postRequest("register.php", dataToSend);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            progressDialog.dismiss();
            getIntegerCallback.done(null);
        }
    }

    // Vérification mail et username
    public class CheckMailAndUsernameAsyncTask extends AsyncTask<Void,Void,Integer> {

        GetIntegerCallback getIntegerCallback;
        String mail;
        String username;
        String deviceID;

        public CheckMailAndUsernameAsyncTask(String mail, String username, String deviceID, GetIntegerCallback getIntegerCallback) {
            this.mail = mail;
            this.username = username;
            this.deviceID = deviceID;
            this.getIntegerCallback = getIntegerCallback;
        }

        @Override
        protected Integer doInBackground(Void... params) {

            ContentValues dataToSend = new ContentValues();
            dataToSend.put("mail", mail);
            dataToSend.put("username", username);
            dataToSend.put("deviceID", deviceID);
            String strResponse = postRequest("checkMailAndUsername.php", dataToSend);

            if (strResponse != null) {
                Integer number = 0;

                try {
                    // Digit-only parsing as above, so whatever status the script prints is reduced
                    // to its digits, and a reply without digits gives 0.
                    number = Integer.parseInt(strResponse.replaceAll("\\D+",""));
                }
                catch(NumberFormatException numberException) {
                    numberException.printStackTrace();
                }

                return number;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer number) {
            progressDialog.dismiss();
            getIntegerCallback.done(number);
        }
    }

    // Connecter un utilisateur
    public class LoginUserAsyncTask extends AsyncTask<Void,Void,User> {

        GetUserCallback getUserCallback;
        User user;

        public LoginUserAsyncTask(User user, GetUserCallback getUserCallback) {
            this.user = user;
            this.getUserCallback = getUserCallback;
        }

        @Override
        protected User doInBackground(Void... params) {

            ContentValues dataToSend = new ContentValues();

            dataToSend.put("mail", user.email);
            dataToSend.put("password", user.password);

            String strResponse = postRequest("login.php", dataToSend);

            User returnedUser = null;

            try {
                // The login reply must be one JSON object; an empty object means the credentials
                // were rejected and gives a null user.
                JSONObject userObject = new JSONObject(strResponse);

                if (userObject.length() == 0){
                    returnedUser = null;
                }
                else {
                    int id = userObject.getInt("id");
                    String username = userObject.getString("username");
                    String email = userObject.getString("email");
                    returnedUser = new User(id, username, email);
                }

            } catch (Exception e) {
                // A parse failure or missing id, username or email key leaves returnedUser as
                // null, so the callback sees the same null as for rejected credentials.
                e.printStackTrace();
            }

            return returnedUser;
        }

        @Override
        protected void onPostExecute(User returnedUser) {
            progressDialog.dismiss();
            getUserCallback.done(returnedUser);
        }
    }

    // Update user activty
    public class UpdateUserActivityAsyncTask extends AsyncTask<Void,Void,Void> {

        GetIntegerCallback getIntegerCallback;
        int userID;
        int type;

        public UpdateUserActivityAsyncTask(int type, int userID, GetIntegerCallback getIntegerCallback) {
            this.type = type;
            this.userID = userID;
            this.getIntegerCallback = getIntegerCallback;
        }

        @Override
        protected Void doInBackground(Void... params) {

            ContentValues dataToSend = new ContentValues();

            dataToSend.put("type", type);
            dataToSend.put("userID", userID);

            postRequest("updateActivity.php", dataToSend);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // No dialog is dismissed here, matching updateUserActivity, which never showed it; the
            // callback always gets null.
            getIntegerCallback.done(null);
        }
    }

}
