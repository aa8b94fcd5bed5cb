package com.pelvetra.gero.profile;

/**
 * Holder for one profile entry. name is the display name, decoded from the name attribute.
 */
public final class ProfileItem
{
  public String name;
  
  public String status;
  
  public String number;
  
  public String jid;
  
  public String photoUri;
}
