package com.pelvetra.gero.profile;

/**
 * Holder for one profile entry. name is package-private, so only code in this package can set it.
 */
public final class ProfileItem
{
  String name;
  
  public String status;
  
  public String number;
  
  public String jid;
  
  public String photoUri;
}
