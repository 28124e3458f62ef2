/*
 * Shows the user's profile screen: the avatar, the user name, a caregiver count and a checklist of
 * seizure types. Once the activity exists, it fetches the full seizure type catalogue, rebuilds
 * the local list with nothing selected, then fetches the user's details and ticks the types the
 * user already has. Only then does it reveal the profile and seizure type layouts and attach the
 * adapter. Ticking a type in the list calls back into this fragment, which posts the whole profile
 * to the server. Tapping the avatar opens a gallery picker; the chosen image is scaled, rotated,
 * shown and cached so later screens can load it from the path saved in prefs.
 */
package com.bradavik.detection.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavik.detection.R;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.adapters.SEProfileListAdapter;
import com.bradavik.detection.datamodels.SEDataModelResponseHandler;
import com.bradavik.detection.datamodels.SESeizureTypesModel;
import com.bradavik.detection.datamodels.SEUserDetailsModel;
import com.bradavik.detection.helper.SEAppConstants;
import com.bradavik.detection.helper.SESeizureSelectedInterface;
import com.bradavik.detection.helper.SESeizureTypes;
import com.bradavik.detection.helper.SEUtilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SEProfileFragment extends SEBaseFragment implements SESeizureSelectedInterface {

    /**
     * Holds the seizure type rows the adapter shows. getListValues clears and refills it, and the
     * user details callback flips isSelected on matching rows, so it must be filled before user
     * details arrive.
     */
    private ArrayList<SESeizureTypes> mSeizureTypesList = new ArrayList<SESeizureTypes>();
    private SEProfileListAdapter mProfileListAdapter;

    /**
     * Request code for the gallery pick; onActivityResult acts only on this value.
     */
    private static final int RC_CHOOSE_THUMBNAIL = 1;

    private File mPhotoFile;

    /**
     * The square thumbnail currently shown in the avatar view, built either from the cached file
     * or from a newly picked image.
     */
    private Bitmap mCroppedBitmap;
    private TextView tvEmpty, tvProfileName;
    private ImageView ivAvatarImage;
    private ListView lvSeizureTypes;
    private RelativeLayout layoutProfile;
    private RelativeLayout layoutSeizureType;

    private static final String TAG = "SEProfileFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        // Both layouts and the empty text start invisible; showViews reveals the layouts only
        // after the user details call succeeds.
        View mainView = inflater.inflate(R.layout.se_fragment_profile, container, false);
        ivAvatarImage = (ImageView) mainView.findViewById(R.id.imageView_avatar);
        lvSeizureTypes = (ListView) mainView.findViewById(R.id.listView_seizure_types);
        tvProfileName = (TextView) mainView.findViewById(R.id.textView_profileName);
        TextView tvCaregivers = (TextView) mainView.findViewById(R.id.textView_totalCaregivers);
        layoutProfile = (RelativeLayout) mainView.findViewById(R.id.layout_profile);
        layoutSeizureType = (RelativeLayout) mainView.findViewById(R.id.layout_seizureType);
        tvEmpty = (TextView) mainView.findViewById(R.id.textView_empty);

        layoutProfile.setVisibility(View.INVISIBLE);
        layoutSeizureType.setVisibility(View.INVISIBLE);
        tvEmpty.setVisibility(View.INVISIBLE);

        // Displaying number of care givers from DB
        int totalCareGivers = SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber()
                .size();
        // Picks the singular or plural format by count, e.g. 1 caregiver uses caregiverSingular,
        // while 0 or 3 use caregiverPlural; the count is then formatted into the chosen string.
        String caregiversString;
        if (totalCareGivers == 1) {
            caregiversString = getString(R.string.caregiverSingular);
        } else {
            caregiversString = getString(R.string.caregiverPlural);
        }

        caregiversString = String.format(caregiversString, totalCareGivers);
        tvCaregivers.setText(caregiversString);

        tvProfileName.setText(SEApp.getInstance().getPrefs().getUserName());

        try {
            // getting the user avatar image from prefs
            String avatarPath = SEApp.getInstance().getPrefs().getAvatarPath();
            // Reads back the path that cacheUploadBitmap saved on an earlier pick. Nothing is
            // drawn if no path is stored or the file is gone, so the layout's default avatar
            // stays.
            if (avatarPath != null) {
                File file = new File(avatarPath);
                if (file.exists()) {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    // Crops to a centred square of the size SEApp computes, so the avatar view
                    // always gets a square image.
                    int square = SEApp.getSquareCropDimensionForBitmap(bitmap);
                    mCroppedBitmap = ThumbnailUtils.extractThumbnail(bitmap, square, square);
                    ivAvatarImage.setImageBitmap(mCroppedBitmap);
                }
            }
        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception when getting avatar image: "
                    + e.getMessage());
        }

        // Clicking the profile name does nothing
        tvProfileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The avatar is the only working tap target; it starts the gallery picker.
        ivAvatarImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseAvatar();
            }
        });
        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Network is checked before any call. When offline, the layouts stay hidden and only the
        // empty text and an alert are shown.
        if (SEUtilities.checkNetworkAvailability(getActivity())) {
            tvEmpty.setVisibility(View.INVISIBLE);
            try {
                getSeizureTypesFromAPI();
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        } else {
            showAlertDialog(getString(R.string.alert_title),
                    getString(R.string.noInternetConnection));
            tvEmpty.setVisibility(View.VISIBLE);
        }
    }

    /* GET THE USER DETAILS FROM API */
    private void getUserDetailsFromAPI() {
        try {
            SEApp.getInstance().getDataModelController()
                    .UserDetails(getActivity(), new SEDataModelResponseHandler() {

                        public void onSuccess() {
                            // Sets the shared static flag that other code can read to see whether
                            // the last profile call worked.
                            SEAppConstants.isProfileAPISuccess = true;
                            hideProgressDialog();

                            SEUserDetailsModel userDetailsModel = SEApp.getInstance()
                                    .getDataModelController()
                                    .getUserDetails();

                            // Email and phone number are stored in prefs because
                            // getProfileJsonObject reads them from there when the profile is
                            // saved.
                            SEApp.getInstance().getPrefs().setEmail(userDetailsModel.getEmail());
                            SEApp.getInstance().getPrefs()
                                    .setPhoneNumber(userDetailsModel.getPhone_number());

                            if (userDetailsModel.getSeizure_types() != null) {
                                tvEmpty.setVisibility(View.INVISIBLE);

                                // Compares every local row with every seizure id the user has and
                                // selects each row whose id matches. With 5 types and 2 user ids
                                // this makes 10 checks. Rows with no match keep the false set by
                                // getListValues.
                                for (int i = 0; i < mSeizureTypesList.size(); i++) {
                                    for (int k = 0; k < userDetailsModel.getSeizure_types().size(); k++) {
                                        if (mSeizureTypesList.get(i).getId()
                                                .equals(userDetailsModel.getSeizure_types().get(k)
                                                        .getSeizure_id())) {
                                            mSeizureTypesList.get(i).setIsSelected(true);
                                        }
                                    }
                                }
                            } else {
                                tvEmpty.setVisibility(View.VISIBLE);
                                Log.d(TAG, "Seizure types in userDetailsModel is null.");
                            }

                            // The views are revealed and the adapter rebuilt even when the user
                            // has no seizure types, so the full catalogue still shows with nothing
                            // ticked.
                            showViews();
                            setAdapter();
                        }

                        public void onFailure(int responseCode) {
                            SEAppConstants.isProfileAPISuccess = false;
                            hideProgressDialog();
                            tvEmpty.setVisibility(View.VISIBLE);

                            if (getSEActivity() != null) {
                                getSEActivity().handleAPIFailure(responseCode);
                            }
                        }
                    });
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /* GET THE LIST OF SEIZURE TYPES */
    private void getSeizureTypesFromAPI() {

        try {
            showProgressDialog(getString(R.string.se_loading));
            SEApp.getInstance().getDataModelController()
                    .ProfileDetails(getActivity(), new SEDataModelResponseHandler() {

                        public void onSuccess() {
                            SEAppConstants.isProfileAPISuccess = true;
                            tvEmpty.setVisibility(View.INVISIBLE);
                            hideProgressDialog();
                            // Rebuilds the local list from the freshly fetched catalogue before
                            // the user details call marks selections on it.
                            getListValues();
                            // Network is checked again because the first call may have taken time;
                            // if the device is now offline, the catalogue is loaded but never
                            // shown.
                            if (SEUtilities.checkNetworkAvailability(getActivity()))
                                getUserDetailsFromAPI();
                            else {
                                tvEmpty.setVisibility(View.VISIBLE);
                                showAlertDialog(getString(R.string.alert_title),
                                        getString(R.string.noInternetConnection));
                            }
                        }

                        public void onFailure(int responseCode) {
                            SEAppConstants.isProfileAPISuccess = false;
                            hideProgressDialog();
                            tvEmpty.setVisibility(View.VISIBLE);

                            if (getSEActivity() != null) {
                                getSEActivity().handleAPIFailure(responseCode);
                            }
                        }
                    });

        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    /**
     * Makes the profile and seizure type sections visible and hides the empty text.
     */
    private void showViews() {
        tvEmpty.setVisibility(View.INVISIBLE);
        layoutProfile.setVisibility(View.VISIBLE);
        layoutSeizureType.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the whole profile, including every selected seizure type id, to the server. Nothing
     * changes on success. On failure it rebuilds the list and reloads the user details, so the
     * checklist shows the server's selections again.
     */
    private void saveProfileDetails() {
        try {
            SEApp.getInstance().getDataModelController()
                    .UpdateUser(getActivity(), getProfileJsonObject(),
                            new SEDataModelResponseHandler() {

                                public void onSuccess() {

                                }

                                public void onFailure(int responseCode) {
                                    getListValues();
                                    getUserDetailsFromAPI();

                                    if (getSEActivity() != null) {
                                        getSEActivity().handleAPIFailure(responseCode);
                                    }
                                }
                            });
        } catch (Resources.NotFoundException e) {
            SELog.e(TAG, "Resource not found exception has been caught in profile screen : "
                    + e.getMessage());
        } catch (NullPointerException e) {
            SELog.e(TAG, "Null pointer exception has been caught in profile screen : "
                    + e.getMessage());
        } catch (Exception e) {
            SELog.e(TAG, "Generic exception has been caught in profile screen : " + e.getMessage());
        }

    }

    /**
     * Builds the request body in this form:
     * {"user":{"username","email","phone_number","seizure_type_ids":[...]}}. The ids come from the
     * adapter's current selection, e.g. two ticked rows give a two-element array.
     */
    private JSONObject getProfileJsonObject() {
        JSONObject objectTosend = new JSONObject();
        try {
            JSONObject userObject = new JSONObject();

            JSONArray seizure_ids = new JSONArray();

            // The username is taken from the text on screen, while email and phone come from
            // prefs, which are filled when the user details call succeeds.
            userObject.put("username", tvProfileName.getText().toString());
            userObject.put("email", SEApp.getInstance().getPrefs().getEmail());
            userObject.put("phone_number", SEApp.getInstance().getPrefs().getPhoneNumber());

            // If the adapter has not been built yet, this throws a NullPointerException. That is
            // caught below, and the object is returned without a "user" entry.
            for (int i = 0; i < mProfileListAdapter.getSelection().size(); i++) {
                seizure_ids.put(mProfileListAdapter.getSelection().get(i).getId());
            }
            userObject.put("seizure_type_ids", seizure_ids);

            objectTosend.put("user", userObject);

            SELog.d(TAG, "Profile object send: " + objectTosend.toString());

        } catch (JSONException e) {
            SELog.e(TAG, e.getMessage());
        } catch (NullPointerException e) {
            SELog.e(TAG,
                    "Caught null pointer exception while creating profile json object: "
                            + e.getMessage());
        }
        return objectTosend;
    }

    /**
     * Copies the controller's seizure type models into fresh SESeizureTypes rows, with every row
     * unselected. If the controller returns null, the NullPointerException is caught after the
     * clear, leaving the list empty.
     */
    private void getListValues() {
        try {
            List<SESeizureTypesModel> seizureTypesModel = SEApp.getInstance()
                    .getDataModelController()
                    .getSeizureTypes();
            mSeizureTypesList.clear();
            Log.d(TAG, "Seizure types from API : " + seizureTypesModel.toString());
            for (int i = 0; i < seizureTypesModel.size(); i++) {
                SESeizureTypes seizureTypes = new SESeizureTypes();
                seizureTypes.setId(seizureTypesModel.get(i).getSeizureid());
                seizureTypes.setSeizure_type(seizureTypesModel.get(i).getSeizure_type());
                seizureTypes.setSeizureDescription(seizureTypesModel.get(i).getSeizureDescription());
                seizureTypes.setSeizureSymptoms(seizureTypesModel.get(i).getSeizureSymptoms());
                seizureTypes.setIsSelected(false);
                mSeizureTypesList.add(seizureTypes);

            }

        } catch (NullPointerException e) {
            SELog.e(TAG, "Caught null pointer exception when getting list values: "
                    + e.getMessage());
        }
    }

    private void setAdapter() {
        try {
            // A new adapter is built each time and given this fragment as its
            // SESeizureSelectedInterface, which routes selection changes to callSeizureTypeAPI.
            mProfileListAdapter = new SEProfileListAdapter(getActivity(), mSeizureTypesList, this);
            lvSeizureTypes.setAdapter(mProfileListAdapter);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Results for any other request code are ignored.
        switch (requestCode) {
            case RC_CHOOSE_THUMBNAIL:
                try {
                    onActivityResultChooseThumbnail(resultCode, data);
                } catch (Exception e) {
                    SELog.e(TAG, e.getMessage());
                }
                break;
        }
    }

    private void chooseAvatar() {
        try {
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            try {

                mPhotoFile = File.createTempFile("seizureAvatar",
                        ".jpg", Environment
                                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mPhotoFile));
            } catch (IOException e) {
                SELog.e(TAG, e.getMessage());
                SELog.e(TAG,
                        "Exception while capturing image from camera: " + e.getMessage());
            }

            // The gallery pick with any image type is what gets launched; its result returns
            // through onActivityResult under RC_CHOOSE_THUMBNAIL.
            Intent gallery = new Intent(Intent.ACTION_PICK);
            gallery.setType("image/*"); // To take all the type picture's from

            // saved folder.
            startActivityForResult(gallery, RC_CHOOSE_THUMBNAIL);
        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
    }

    private void onActivityResultChooseThumbnail(int resultCode, Intent data) {
        // Cancelled picks, or picks with no returned URI, leave the current avatar as it is.
        if (resultCode == Activity.RESULT_OK) {
            Intent resultIntent = data;
            try {
                Uri photoUri = null;

                int orientation = 0;
                // Orientation is read from the media store row for the URI before decoding. A
                // value of -1 or 0 later means the image is not rotated.
                if (resultIntent != null) {
                    photoUri = resultIntent.getData();
                    // Camera Orientation
                    orientation = getOrientation(photoUri);
                }

                if (photoUri == null) {
                    return;
                }

                try {
                    Bitmap bitmap = getCorrectlyOrientedImage(photoUri, orientation);

                    if (bitmap != null) {
                        int square = SEApp.getSquareCropDimensionForBitmap(bitmap);
                        mCroppedBitmap = ThumbnailUtils.extractThumbnail(bitmap, square, square);
                        ivAvatarImage.setImageBitmap(mCroppedBitmap);
                        // The full oriented bitmap, not the square thumbnail, is written to the
                        // cache. The next onCreateView crops it again.
                        cacheUploadBitmap(bitmap);
                    }

                } catch (IOException e) {
                    SELog.e(TAG,
                            "Caught IOException while getting bitmap: " + e.getMessage());
                }
            } catch (Exception e) {
                SELog.e(TAG, e.getMessage());
            }
        }
    }

    @SuppressWarnings({
            "resource", "deprecation"
    })
    private int getOrientation(Uri photoUri) {
        Cursor cursor = getActivity().getContentResolver()
                .query(photoUri, new String[]{
                    MediaStore.Images.ImageColumns.ORIENTATION
                }, null, null, null);
        int cameraOrientation = 0;
        try {
            if (cursor.getCount() != 1) {
                cameraOrientation = -1;
                cursor.close();
                return cameraOrientation;
            }
            cursor.moveToFirst();
            cameraOrientation = cursor.getInt(0);
            cursor.close();

        } catch (Exception e) {
            SELog.e(TAG, e.getMessage());
        }
        return cameraOrientation;

    }

    @SuppressWarnings("deprecation")
    private int getOrientation(File file) {
        int degree = 0;
        ExifInterface exif;
        try {
            exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }

        } catch (IOException e) {

        }

        return degree;
    }

    /**
     * Decodes the image in two passes because a stream can't be rewound. The first pass reads only
     * the dimensions; the second reopens the URI and decodes, downsampled if either side is over
     * 300 pixels.
     */
    private Bitmap getCorrectlyOrientedImage(Uri photoUri, int degree) throws IOException {
        InputStream in = getActivity().getContentResolver().openInputStream(photoUri);

        // Get bitmap dimensions first
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        Bitmap srcBitmap = BitmapFactory.decodeStream(in, null, dbo);
        in.close();

        int rotatedWidth = dbo.outWidth;
        int rotatedHeight = dbo.outHeight;

        // Now read bitmap and scale
        in = getActivity().getContentResolver().openInputStream(photoUri);

        // Example: for a 1200x900 image, the ratios are 4.0 and 3.0, so inSampleSize is 4 and the
        // decode gives about 300x225. For a 450x200 image, the ratio 1.5 truncates to 1, so there
        // is no downsampling.
        if (rotatedWidth > 300 || rotatedHeight > 300) {
            float widthRatio = ((float) rotatedWidth) / ((float) 300);
            float heightRatio = ((float) rotatedHeight) / ((float) 300);
            float maxRatio = Math.max(widthRatio, heightRatio);

            // Create the bitmap from file
            BitmapFactory.Options bo = new BitmapFactory.Options();
            bo.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(in, null, bo);
        } else {
            srcBitmap = BitmapFactory.decodeStream(in);
        }

        in.close();

        // Only positive degrees rotate, so the -1 from a failed orientation lookup leaves the
        // image as decoded.
        if (degree > 0) {
            Matrix matrix = new Matrix();
            matrix.postRotate(degree);
            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(),
                    srcBitmap.getHeight(), matrix, true);
        }

        return srcBitmap;
    }

    /**
     * Saves the avatar as JPEG at quality 80 under a fixed name in the app's external cache,
     * replacing any earlier avatar. It then stores that path in prefs for onCreateView to load. On
     * an IOException, the prefs path is not updated.
     */
    private void cacheUploadBitmap(Bitmap bitmap) {
        try {
            File dir = getActivity().getExternalCacheDir();

            File file = new File(dir, "seizureAvatar.jpg");
            FileOutputStream stream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, stream);
            stream.flush();
            stream.close();
            SEApp.getInstance().getPrefs().setAvatarPath(file.getAbsolutePath());
        } catch (IOException e) {

        }
    }

    @Override
    public void onResume() {
        Log.d(TAG, "On resume called");
        super.onResume();

    }

    @Override
    public void callSeizureTypeAPI() {
        saveProfileDetails();
    }
}
