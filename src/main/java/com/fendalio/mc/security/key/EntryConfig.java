/*
 * Holds the alias, provider name and KeyStore protection parameter for a key store entry, without
 * validating any of them.
 */
package com.fendalio.mc.security.key;

import java.security.KeyStore;

import org.apache.commons.lang.StringUtils;

public class EntryConfig
{

  private String alias;
  private String providerName;
  private KeyStore.ProtectionParameter protectionParameter;

  public EntryConfig()
  {
  }

  public String getAlias()
  {
    return this.alias;
  }

  public void setAlias(String alias)
  {
    // The alias is stored lower-cased, so "MyKey" becomes "mykey". StringUtils.lowerCase returns
    // null for null, so a null alias stays null.
    this.alias = StringUtils.lowerCase(alias);
  }

  public String getProviderName()
  {
    return this.providerName;
  }

  public void setProviderName(String providerName)
  {
    this.providerName = providerName;
  }

  public KeyStore.ProtectionParameter getProtectionParameter()
  {
    return this.protectionParameter;
  }

  public void setProtectionParameter(KeyStore.ProtectionParameter protectionParameter)
  {
    this.protectionParameter = protectionParameter;
  }

}
