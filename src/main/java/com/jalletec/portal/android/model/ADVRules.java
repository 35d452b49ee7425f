/*
 * Wraps an optional single advrule child element as an ADVRule, which stays null when the element
 * is absent.
 */
package com.jalletec.portal.android.model;

import org.simpleframework.xml.Element;

public class ADVRules {

   @Element(required=false)
   private ADVRule advrule;

   public ADVRule getAdvrule() {
               
       return advrule;
       
   }

   public void setAdvrule(final ADVRule advrule) {
               
       this.advrule = advrule;       
   	
   }
   
   
}
