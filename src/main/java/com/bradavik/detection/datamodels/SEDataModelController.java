/*
 * Fetches app data from the server and sends user changes to it through the HTTP client held by
 * SEApp, reporting each outcome to an optional SEDataModelResponseHandler. Every request method
 * except CareGiverDetails first calls clearSessionToken on that client, then issues one call with
 * an anonymous SEHttpClientResponseHandler. That handler's onSuccess checks and parses the JSON
 * body, and its onFailure passes the status code on. Parsed arrays replace the FAQ, caregiver and
 * seizure-type lists, a parsed object replaces the user details, and the getters at the end return
 * them. Login, caregiver updates and seizure data also write to preferences or the local database
 * helper.
 */
package com.bradavik.detection.datamodels;

import android.content.Context;

import com.google.gson.Gson;
import com.bradavik.detection.SEApp;
import com.bradavik.detection.SELog;
import com.bradavik.detection.http.SEHttpClientResponse;
import com.bradavik.detection.http.SEHttpClientResponseHandler;
import com.bradavik.detection.helper.SEAppConstants;

import java.util.ArrayList;
import java.util.List;


import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SEDataModelController
{
    public SEDataModelController() 
    {

    }    
    
    /**
     * Log tag for every SELog call in this class, including those made from the anonymous response
     * handlers.
     */
    private final String TAG = "SEDataModelController"; //$NON-NLS-1$
    
    /**
     * One Gson instance is shared by all parsers here; it maps JSON keys onto model fields by
     * name, so each org.json object is turned back into a string before Gson reads it.
     */
    private final Gson m_gson = new Gson();
    
    /**
     * These three caches are cleared and refilled only when a response actually carries an array,
     * so a failed or malformed reply keeps the previous contents. The getters hand out these same
     * list objects, not copies, so holders see each later refresh.
     */
    private final List<SEFaq> m_faqs = new ArrayList<SEFaq>();
    private final List<SECareGiverModel> m_caregiverDetails = new ArrayList<SECareGiverModel>();
    private final List<SESeizureTypesModel> m_seizureType = new ArrayList<SESeizureTypesModel>();
    /**
     * Stays null until UserDetails receives a JSON object; a later failure keeps the last value.
     */
    private SEUserDetailsModel m_userDetails = null;
    
    private String mSeizureId;
    
    /**
     * Loads the FAQ list into m_faqs; the handler's onSuccess means getFAQs and getFAQsCount now
     * reflect the server's reply.
     */
    public void FAQs (
            final Context context,
            final SEDataModelResponseHandler handler)
    {
        try
        {
        	SEApp.getInstance().getHttpClient().clearSessionToken();
        	SEApp.getInstance().getHttpClient().faqs(context, new SEHttpClientResponseHandler()            
            {
                
                public void onSuccess(
                        final SEHttpClientResponse response)
                {
                    JSONArray jsonArray = response.getJSONArray();
                    // A successful HTTP response without an array body counts as a failure.
                    if (jsonArray == null)
                    {
                        onFailure(response);
                        return;
                    }
                    
                    // The old list is cleared only after the array is known to exist, so a reply
                    // of three objects leaves exactly three entries and a missing array leaves the
                    // cache untouched.
                    m_faqs.clear();
                    for (int i = 0; i < jsonArray.length(); i++)
                    {
                         final JSONObject jsonFaq = jsonArray.optJSONObject(i);

                         // Gson fills SEFaq fields whose names match the JSON keys; keys with no
                         // matching field are ignored and absent keys leave fields null.
                         final SEFaq faq = m_gson.fromJson(jsonFaq.toString(), SEFaq.class);
                         
                         m_faqs.add(faq);
                    }    
                    
                    // The handler is optional in every method here; without it the result is only
                    // cached.
                    if (handler != null)
                    {
                        handler.onSuccess();
                    }
                }
                
                
                // Also reached from onSuccess above when the body has no array, so callers see the
                // same failure path with whatever status code the response holds.
                public void onFailure(final SEHttpClientResponse response)
                {
                    // Failed
                    if (handler != null)
                    {
                        handler.onFailure(response.getStatusCode());
                    }
                }
            });  
        }
        catch (final Exception e)
        {
            // If issuing the request throws, only the message is logged and the handler may
            // receive no callback at all.
            SELog.e(TAG,
                    e.getMessage());  
        }
    }
    
    /**
     * As in FAQs, a null array is reported through onFailure and the cached caregiver list is
     * left unchanged.
     */
    public void CareGiverDetails (
            final Context context,
            final SEDataModelResponseHandler handler)
    {
        try
        {
            // Unlike the other request methods, no session token is cleared before this call.
            SEApp.getInstance().getHttpClient().careGiverDetails(context, new SEHttpClientResponseHandler() 
            {
  
                public void onSuccess(SEHttpClientResponse response)
                {
                    JSONArray jsonArray = response.getJSONArray(); 
                    
                    // The whole array is logged, so caregiver data appears in debug logs.
                    SELog.d(TAG, "API for getting caregivers success"+ jsonArray);
                    
                    if(jsonArray!=null)
                    {
                        // As with FAQs, clearing waits until the array is confirmed, so onSuccess
                        // always follows a full replacement of m_caregiverDetails.
                        m_caregiverDetails.clear();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            final JSONObject jsonCaregiver = jsonArray.optJSONObject(i);
        
                            final SECareGiverModel caregiver = m_gson.fromJson(jsonCaregiver.toString(), SECareGiverModel.class);
                             
                            m_caregiverDetails.add(caregiver);
                        }  
                        if (handler != null)
                        {
                            handler.onSuccess();
                        }
                        
                    }
                    else
                    {
                        SELog.d(TAG, "JSONArray null for caregiver details");
                        
                        if (handler != null)
                        {
                            handler.onFailure(response.getStatusCode());
                        }                                            
                    }
                    
                }
                
                public void onFailure(final SEHttpClientResponse response)
                {
                    SELog.d(TAG, "API for getting caregivers failed");
                    if (handler != null)
                    {
                        handler.onFailure(response.getStatusCode());
                    }
                }
               
                
            });
            
        }
        catch (final Exception e)
        {
            SELog.e(TAG,
                    e.getMessage());
            
        }
        
    }
    
    /**
     * Logs in with an external source and access token plus name and email; on a JSON object reply
     * it stores the auth token and caregiver count in preferences and marks the user logged in.
     */
    public void LoginDetails (
            final Context context,
            final String source,
            final String accessToken,
            final String name,
            final String email,
            final SEDataModelResponseHandler handler)
    {
        try
        {
        	SEApp.getInstance().getHttpClient().clearSessionToken();
        	SEApp.getInstance().getHttpClient().loginDetails(context, source, accessToken, name, email, new SEHttpClientResponseHandler() 
            {                

                public void onSuccess(SEHttpClientResponse response)
                {
                    JSONObject jsonObject = response.getJSONObject();    
                    
                    // The response carries the auth token, so only its presence is logged
                    SELog.d(TAG, "Login response: " + (jsonObject != null ? "received" : "empty"));
                    
                    SELog.d(TAG, "Error code: " + response.getStatusCode());
                    
                    if(jsonObject != null)
                    {
                        // Both values are read in one try block, so if the token key is missing
                        // the JSONException also skips the caregiver count, and execution still
                        // goes on to mark the login state true below.
                        try
                        {
                        	SEApp.getInstance().getPrefs().setSignUpAuthToken(jsonObject.getString(SEAppConstants.LOGIN_AUTH_TOKEN));

                        	SEApp.getInstance().getPrefs().setCaregiverCount(jsonObject.getInt(SEAppConstants.CAREGIVER_COUNT));
                        }
                        catch (JSONException e)
                        {
                            SELog.d(TAG, e.getLocalizedMessage());
                        }
                        // Login state becomes true whenever an object arrived, even if neither
                        // value could be read from it.
                        SEApp.getInstance().getPrefs().setLoginState(true);
                     
                        
                        SELog.d(TAG, "auth token" + (SEApp.getInstance().getPrefs().getSignUpAuthToken() != null ? " set" : " missing"));
                        
                        if (handler != null)
                        {
                            handler.onSuccess();                
                        }  
                    }
                    else
                    {
                    	// A successful HTTP reply without a JSON object is treated as a failed
                    	// login, keeping the login state consistent with onFailure below.
                    	SEApp.getInstance().getPrefs().setLoginState(false);
                        
                        if (handler != null)
                        {
                            handler.onFailure(response.getStatusCode());
                        }
                    }
                    
                }
                    
                public void onFailure(final SEHttpClientResponse response)
                {
                    SELog.d(TAG, "Error code: " + response.getStatusCode());
                    
                    // Any transport or server failure clears the login state before the handler is
                    // told.
                    SEApp.getInstance().getPrefs().setLoginState(false);
                 
                    if (handler != null)
                    {
                        handler.onFailure(response.getStatusCode());                
                    }  
                }
            });
            
        }
        catch (final Exception e)
        {
            SELog.e(TAG,
                    e.getMessage());
        }
        
    }
    
    /**
     * Calls the user-profile endpoint and, if it returns an array, caches its elements as
     * seizure-type models in m_seizureType for getSeizureTypes and getSeizureTypeCount.
     */
    public void ProfileDetails (
            final Context context,
            final SEDataModelResponseHandler handler)
    {
        try
        {
        	SEApp.getInstance().getHttpClient().clearSessionToken();
        	SEApp.getInstance().getHttpClient().userProfileDetails(context, new SEHttpClientResponseHandler() 
            {

                
                public void onSuccess(SEHttpClientResponse response)
                {   
                    SELog.d(TAG,"Response in profile: "+ response.getJSONArray());
                    
                    JSONArray jsonArray = response.getJSONArray();
                    
                    if(jsonArray!=null)
                    {
                        // Replacement, not append: repeated calls never accumulate duplicates in
                        // m_seizureType.
                        m_seizureType.clear();
                        for (int i = 0; i < jsonArray.length(); i++)
                        {
                            final JSONObject jsonSeizureType = jsonArray.optJSONObject(i);

                             final SESeizureTypesModel seizureType = m_gson.fromJson(jsonSeizureType.toString(), SESeizureTypesModel.class);
                             
                             m_seizureType.add(seizureType);

                        }    
                        
                        if (handler != null)
                        {
                            handler.onSuccess();
                        } 
                        
                    }
                    else
                    {
                        if (handler != null)
                        {
                            handler.onFailure(response.getStatusCode());
                        }
                    }
                }
               
                public void onFailure(final SEHttpClientResponse response)
                {
                    if (handler != null)
                    {
                        handler.onFailure(response.getStatusCode());
                    }
                    
                }
                              
            });
            
        }
        catch (final Exception e)
        {
            SELog.e(TAG,
                    e.getMessage());
            
        }
        
    }
    
    /**
     * Sends positive and negative feedback text; any successful HTTP reply counts as success,
     * since the body is neither parsed nor cached.
     */
    public void FeedBack (
            final Context context,
            final String positiveFeedBack,
            final String negativeFeedBack,
            final SEDataModelResponseHandler handler)
    {
        try
        {
        	SEApp.getInstance().getHttpClient().clearSessionToken();
        	SEApp.getInstance().getHttpClient().submitFeedBack(context, positiveFeedBack, negativeFeedBack, new SEHttpClientResponseHandler() 
            {  
                public void onSuccess(SEHttpClientResponse response)
                {
                    SELog.d(TAG, "Status code: " + response.getStatusCode());
                    
                    if (handler != null)
                    {
                        handler.onSuccess();
                    }
                    
                }
                
                public void onFailure(SEHttpClientResponse response)
                {
                    SELog.d(TAG, "Status code: " + response.getStatusCode());
                    
                    if (handler != null)
                    {
                        handler.onFailure(response.getStatusCode());
                    }
                }            
                
           });
            
        }
        catch (final Exception e)
        {
            SELog.e(TAG,
                    e.getMessage());
            
        }
        
    }
    
    /**
     * Replaces m_userDetails with the object Gson builds from the reply, including its nested
     * seizure_types list; a reply without an object is reported as failure and keeps the previous
     * details.
     */
    public void UserDetails (
            final Context context,
            final SEDataModelResponseHandler handler)
    {
        try
        {
        	SEApp.getInstance().getHttpClient().clearSessionToken();
        	SEApp.getInstance().getHttpClient().userDetails(context, new SEHttpClientResponseHandler()
            {                

                public void onSuccess(SEHttpClientResponse response)
                {                    
                    JSONObject responseObject = response.getJSONObject();
                    
                    // The user details carry the auth token, so only their presence is logged
                    SELog.d(TAG,"Response in user details: "+ (responseObject != null ? "received" : "empty"));
                    
                    if(responseObject!= null)
                    {
                        m_userDetails = m_gson.fromJson(responseObject.toString(), SEUserDetailsModel.class);
                        
                        if (handler != null)
                        {
                            handler.onSuccess();
                        } 
                    }
                    else
                    {
                        if (handler != null)
                        {
                            handler.onFailure(response.getStatusCode());
                        }
                    }
                    
                }
                    
                public void onFailure(final SEHttpClientResponse response)
                {
                    if (handler != null)
                    {
                        handler.onFailure(response.getStatusCode());                
                    }  
                }
            });
            
        }
        catch (final Exception e)
        {
            SELog.e(TAG,
                    e.getMessage());
        }
        
    }
        
    /**
     * Sends the given user object; success depends only on the HTTP outcome, and the reply body is
     * just logged, not cached.
     */
    public void UpdateUser (
            final Context context,
            final JSONObject userObject,
            final SEDataModelResponseHandler handler)
    {
        try
        {
        	SEApp.getInstance().getHttpClient().clearSessionToken();
        	SEApp.getInstance().getHttpClient().updateUser(context, userObject, new SEHttpClientResponseHandler() 
            {

                public void onSuccess(SEHttpClientResponse response)
                {
                    SELog.d(TAG,"User profile updated. Response is: " + response.getJSONObject());
                    
                    if (handler != null)
                    {
                        handler.onSuccess();                
                    }
                }   
                
                public void onFailure(SEHttpClientResponse response)
                {
                    if (handler != null)
                    {
                        handler.onFailure(response.getStatusCode());                
                    }
                }
            });
            
        }
        catch (final Exception e)
        {
            SELog.e(TAG,
                    e.getMessage());
        }
        
    }

    
    /**
     * Sends caregiver changes, then mirrors them in the local database: an empty or missing reply
     * array means a deletion, otherwise each returned phone number is inserted locally.
     */
    public void UpdateCareGiver (
            final Context context,
            final JSONObject object,
            final SEDataModelResponseHandler handler)
    {
        try
        {
        	SEApp.getInstance().getHttpClient().clearSessionToken();
        	SEApp.getInstance().getHttpClient().updateCareGiver(context, object, new SEHttpClientResponseHandler()
            {

                public void onSuccess(SEHttpClientResponse response)
                {
                    // The whole request object, including phone numbers, is written to the debug
                    // log.
                    SELog.d(TAG,"Object send in the update caregiver request: "+ object.toString());
                    SELog.d(TAG,"Caregiver updated. Response is: " + response.getJSONArray());
                   if(response !=null)
                   {
                       JSONArray caregiverResponseArray  = response.getJSONArray();
                       // An empty response, or one without an array, means a number was deleted, otherwise it lists the added numbers
                       if(caregiverResponseArray == null || caregiverResponseArray.length()==0)
                       {
                          try
                           {
                          
                           // The number to delete is read from the request that was sent, since
                           // the empty reply carries none; the request must nest it under
                           // "care_giver" as "deleted_phone_numbers".
                           JSONObject sentObject = object.getJSONObject("care_giver");
                           
                           // Only index 0 of deleted_phone_numbers is removed locally, so one call
                           // mirrors one deletion; if "care_giver" is absent the JSONException is
                           // logged and nothing is deleted.
                           if (sentObject.has("deleted_phone_numbers"))
                           {
                                 SELog.d(TAG, "In delete caregiver number block, Phone number to delete is: " + sentObject.getJSONArray("deleted_phone_numbers").get(0));
                                 SEApp.getInstance().getDataBaseHelper().deleteCaregiver(sentObject.getJSONArray("deleted_phone_numbers").get(0).toString()); 
                               
                           }
                          
                       }
                       catch (JSONException e)
                       {
                           SELog.e(TAG, e.getMessage());
                       }
               
                       }
                       else
                       {
                           // Each element has its own try block, so for a reply of three objects
                           // where the second lacks "phone_number", the first and third are still
                           // inserted.
                           for (int i = 0; i < caregiverResponseArray.length(); i++ )
                          {
                              try
                              {
                                  String addedPhoneNumber = caregiverResponseArray.getJSONObject(i).getString("phone_number");
                                  SELog.d(TAG, "In add caregiver number block, Phone number to insert is: " + addedPhoneNumber);
                                  SEApp.getInstance().getDataBaseHelper().insertNewCaregiver(addedPhoneNumber);
                              }
                              catch (JSONException e)
                              {
                                 SELog.e(TAG, e.getMessage());
                              }
                              
                         }
                       }
                       
                       // Logs the phone numbers held in the local database after the sync, to
                       // compare with the server's view.
                       SELog.d("care giver count", SEApp.getInstance().getDataBaseHelper().getCareGiverPhoneNumber().toString());
                       
                   }
                    
                    // The handler gets onSuccess even if the local database sync above failed to
                    // parse anything.
                    if (handler != null)
                    {
                        handler.onSuccess();                
                    }
                }   
                
                public void onFailure(SEHttpClientResponse response)
                {
                    if (handler != null)
                    {
                        handler.onFailure(response.getStatusCode());                
                    }
                }
            });
            
        }
        catch (final Exception e)
        {
            SELog.e(TAG,
                    e.getMessage());
        } 
    }
    
    /**
     * Posts a seizure event and records the server's id for it against the local row
     * localSeizureId, so the local database can later refer to the server's copy.
     */
    public void SeizureData (
            final Context context,
            final JSONObject object,
            final int localSeizureId,
            final SEDataModelResponseHandler handler)
        {
            try
            {
            	SEApp.getInstance().getHttpClient().clearSessionToken();
            	SEApp.getInstance().getHttpClient().seizureData(context, object, new SEHttpClientResponseHandler()
                {

                  
                    public void onSuccess(SEHttpClientResponse response)
                    {
                            // The server id is stored whether or not a handler is given.
                            if(response != null && response.getJSONObject() != null)
                           {
                                SELog.d(TAG,"Seizure data response : "+ response.getJSONObject().toString());
                            
                                JSONObject jsonObject= response.getJSONObject();
                                JSONObject jsonSeizure;
                                try
                                {
                                    // Expects a reply like {"seizure":{"seizure_id":42}}; with
                                    // localSeizureId 7 this calls updateServerSeizureId(42, 7). A
                                    // missing key is only logged, and the handler is still told of
                                    // success.
                                    jsonSeizure = jsonObject.getJSONObject("seizure");
                                    int serverSeizureId = jsonSeizure.getInt("seizure_id");
                                    SEApp.getInstance().getDataBaseHelper().updateServerSeizureId(serverSeizureId, localSeizureId);
                                    
                                }
                                catch (JSONException e)
                                {
                                    SELog.e(TAG, "Exception occurred in seizure event api call : " + e.getMessage());
                                }
                                
                          
                                
                            }
                        
                            if (handler != null)
                            {
                                handler.onSuccess();
                            }
                       
                    }
                    
                    public void onFailure(SEHttpClientResponse response)
                    {
                        if (handler != null)
                        {
                            handler.onFailure(response.getStatusCode());                
                       }
                        
                    }
                });
                
            }
            catch (final Exception e)
            {
                SELog.e(TAG,
                        e.getMessage());
            } 
        }

        
    /**
     * Sends a stop request for a seizure event; the reply body is ignored on success and only
     * logged on failure.
     */
    public void stopSeizureEvent (
            final Context context,
            final JSONObject object,
            final SEDataModelResponseHandler handler)
    {
        try
        {
        	SEApp.getInstance().getHttpClient().clearSessionToken();
        	SEApp.getInstance().getHttpClient().stopSeizureEvent(context, object, new SEHttpClientResponseHandler()
            {

                public void onSuccess(SEHttpClientResponse response)
                {
                    if (handler != null)
                    {
                        handler.onSuccess();                
                    }
                }   
                
                public void onFailure(SEHttpClientResponse response)
                {
                    SELog.d(TAG,"Stop seizure event response: "+ response.getJSONObject());
                    if (handler != null)
                    {
                        handler.onFailure(response.getStatusCode());                
                    }
                }
            });
            
        }
        catch (final Exception e)
        {
            SELog.e(TAG, "Caught exception in stopSeizureEvent: " + e.getMessage());
        } 
    }
    

    
    /**
     * Counts reflect the last successful load and are 0 before any load.
     */
    public int getFAQsCount()
    {
        return m_faqs.size();
    }
    
    public int getSeizureTypeCount()
    {
        return m_seizureType.size();
    }
    
    /**
     * Returns the live cached list, which the next successful FAQs call clears and refills in
     * place.
     */
    public List<SEFaq> getFAQs()
    {
        return m_faqs;
    }
    
    public List<SESeizureTypesModel> getSeizureTypes()
    {
        return m_seizureType;
    }
    
    /**
     * Filled only by CareGiverDetails; UpdateCareGiver changes the local database but not this
     * list.
     */
    public List<SECareGiverModel> getCareGiverDetails()
    {
        return m_caregiverDetails;
    }
    
    /**
     * Null until UserDetails has succeeded at least once.
     */
    public SEUserDetailsModel getUserDetails()
    {
        return m_userDetails;
    }
}
