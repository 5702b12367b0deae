/*
 * Collects a subject, an email address and a feedback text from a form and posts them as JSON to
 * the server's feedback endpoint. A tap on the send button validates the three fields, checks for
 * a network and starts SendFeedBackAsyncTask. That task reads stored device and profile values,
 * builds the JSON body, disables the button while the post runs on a background thread, and
 * re-enables it afterwards. The fragment's context is held only between onAttach and onDetach. The
 * nested task reaches the fragment's private views and helpers directly, since it is declared
 * inside the class.
 */
package com.app.fragments_native;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.app.services.ServerHandler;
import com.app.storage.FunctionStack;
import com.app.storage.Webservices;
import com.app.trendis.R;

import java.lang.ref.WeakReference;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackFragment extends Fragment {

    private ProgressBar progressBar;
    private EditText editTextName;
    private AutoCompleteTextView editTextAutoEmail;
    private EditText editFeedBack;
    private Button btnSendFeedback;
    /**
     * Set in onAttach and cleared in onDetach, so a null value means the fragment is not attached;
     * the task's toast checks for it.
     */
    private Context mContext;
    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    public FeedbackFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext=null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        progressBar = view.findViewById(R.id.progressBar);
        editTextName = view.findViewById(R.id.editTextName);
        editFeedBack = view.findViewById(R.id.editFeedBack);
        editTextAutoEmail = view.findViewById(R.id.editTextAutoEmail);
        btnSendFeedback = view.findViewById(R.id.btnSendFeedback);
        btnSendFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation runs before any text is read, so a failing field gets its inline
                // error plus this toast and nothing is sent.
                if (CheckValidData()) {
                    String sub = editTextName.getText().toString().isEmpty() ? "" : editTextName.getText().toString();
                    String from = editTextAutoEmail.getText().toString().isEmpty() ? "" : editTextAutoEmail.getText().toString();
                    String feed = editFeedBack.getText().toString().isEmpty() ? "" : editFeedBack.getText().toString();
                    // Offline taps show a snackbar and start no task, so the form stays enabled
                    // and keeps its text.
                    if (FunctionStack.isNetworkConnected(getActivity())) {
                        // The full endpoint URL is the task's only parameter, read as strings[0]
                        // in doInBackground.
                        new SendFeedBackAsyncTask(FeedbackFragment.this, sub, from, feed).execute(Webservices.BASE_URL + "api/feedbacks");
                    } else {
                        FunctionStack.showOfflineSnackbar(view, getActivity());
                    }
                } else {
                    Toast.makeText(getActivity(), "Please enter text before send.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        return view;
    }

    /**
     * Checks subject, then email, then feedback, and returns at the first failure, so only one
     * field shows an error per tap while fields that passed have their error cleared. For example,
     * with an empty subject and a bad email, only the subject is flagged.
     */
    private boolean CheckValidData() {

        if (editTextName.getText().toString().isEmpty()) {
            editTextName.setError("Subject missing!");
            return false;
        } else {
            editTextName.setError(null);
        }

        if (editTextAutoEmail.getText().toString().isEmpty()) {
            editTextAutoEmail.setError("Email missing!");
            return false;
        } else {
            // A non-empty address must also match EMAIL_PATTERN; spaces, or no dot after the at
            // sign, make it fail.
            if (!EMAIL_PATTERN.matcher(editTextAutoEmail.getText().toString()).matches()) {
                editTextAutoEmail.setError("Invalid Email");
                return false;
            } else {
                editTextAutoEmail.setError(null);
            }
        }

        if (editFeedBack.getText().toString().isEmpty()) {
            editFeedBack.setError("Feedback's missing!");
            return false;
        } else {
            editFeedBack.setError(null);
        }

        return true;
    }

    /**
     * Called only after a post returned a non-null response, so text that was not sent is kept.
     */
    private void ClearTextFields() {
        editFeedBack.setText("");
        editTextAutoEmail.setText("");
        editTextName.setText("");
    }

    /**
     * Posts the feedback to the server, then re-enables the form, and clears its fields once the
     * post went through.
     */

    public static class SendFeedBackAsyncTask extends AsyncTask<String, Void, String> {
        /**
         * Weak reference, so a pending request does not keep a closed fragment alive. The
         * constructor and onPreExecute run on the tap, while the fragment is present;
         * onPostExecute checks for it.
         */
        private final WeakReference<FeedbackFragment> myRefFragment;

        private JSONObject jsonData;
        private String DEVICE_LOCALITY;
        private final String fbUserId;
        private final String fbUserToakn;

        /**
         * Runs on the tap, on the main thread, while the fragment is attached, so mContext is set.
         * All stored values and the JSON body are gathered here, so the background step only
         * serializes and sends.
         */
        SendFeedBackAsyncTask(FeedbackFragment fragment, String sub, String from, String feed) {
            this.myRefFragment = new WeakReference<>(fragment);

            DEVICE_LOCALITY = FunctionStack.getSharedString(myRefFragment.get().mContext, "DEVICE_LOCALITY");

            fbUserId = FunctionStack.getSharedString(myRefFragment.get().mContext, "SP_KEY_FB_PROFILE_ID");
            fbUserToakn = FunctionStack.getSharedString(myRefFragment.get().mContext, "SP_KEY_FB_ACCESS_TOKEN");
            jsonData = new JSONObject();
            try {
                jsonData.put("subject", sub);
                jsonData.put("message", feed);
                jsonData.put("email", from);
                jsonData.put("source", "AndroidApp");

                jsonData.put("appVersion", FunctionStack.getAppVersionName(myRefFragment.get().mContext));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Both changes are undone in onPostExecute; the disabled button keeps a second tap
            // from starting another post while one is running.
            myRefFragment.get().progressBar.setVisibility(View.VISIBLE);
            myRefFragment.get().btnSendFeedback.setEnabled(false);
        }

        @Override
        protected String doInBackground(String... strings) {
            String url = strings[0];
            ServerHandler serviceHandler = ServerHandler.getServerHandlerInstance();
            String jsonStr = null;
            try {
                // Any exception from the post leaves jsonStr null, which onPostExecute treats as a
                // failed send.
                jsonStr = serviceHandler.postToServer(url, jsonData.toString(), DEVICE_LOCALITY, fbUserToakn, fbUserId);
            } catch (Exception e) {

            }
            return jsonStr;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            FeedbackFragment fragment = myRefFragment.get();
            // Nothing is left to update once the fragment has been collected.
            if (fragment == null) return;
            // The form is unlocked whether the post succeeded or not.
            fragment.progressBar.setVisibility(View.GONE);
            fragment.btnSendFeedback.setEnabled(true);
            // A null result means the post failed or returned nothing, so the text is kept for
            // another try and no confirmation is shown; a detached fragment shows no toast.
            if (s != null) {
                fragment.ClearTextFields();
                if (fragment.mContext != null)
                    Toast.makeText(fragment.mContext, "Thanks for submitting you valuable feedback's.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private final Pattern EMAIL_PATTERN = Pattern.compile(
            "^[A-Z0-9._%+-]+@[A-Z0-9.-]+\\.[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
}
