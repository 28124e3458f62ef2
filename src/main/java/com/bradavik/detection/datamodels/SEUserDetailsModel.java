/*
 * Holds the user record Gson builds from the user-details reply, including a nested list of
 * seizure types; any field whose key is absent from the JSON stays null.
 */
package com.bradavik.detection.datamodels;

import java.util.List;

public class SEUserDetailsModel 
{ 
   
    /**
     * Element type of the seizure_types list, pairing an id with a type name; it is read through
     * getSeizure_id and getSeizure_type.
     */
    public class Seizure_types
    {
        private String seizure_type;
        private String id;
        
        public Seizure_types ()
        {
            
        }
        
        public String getSeizure_id() 
        {
            return id;
        }
        
        public String getSeizure_type ()
        {
            return seizure_type;
        }
        
    }
    
    /**
     * Names must match the reply's JSON keys for Gson to fill them; username is read through
     * getName, and auth_token holds the session credential.
     */
    private String id;
    private String facebook_id;
    private String auth_token;
    private String email;
    private String username;
    
    private String phone_number;
    
    private List<Seizure_types> seizure_types;
    
    public SEUserDetailsModel() 
    {
        
    }

    public String getid() 
    {
        return id;
    }
    
    public String getfacebookid() 
    {
        return facebook_id;
    }

    
    public String getAuth_token() 
    {
        return auth_token;
    }
    

    public String getEmail() 
    {
        return email;
    }
    
    public String getName() 
    {
        return username;
    }
    
    public List<Seizure_types> getSeizure_types() 
    {
        return seizure_types;
    }
    
    public String getPhone_number() 
    {
        return phone_number;
    }
}
