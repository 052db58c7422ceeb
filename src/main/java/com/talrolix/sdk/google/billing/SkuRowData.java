/*
 * Holds one product row's display data: sku, title, price, currency code, description and billing
 * type, plus an optional raw JSON string. Values are copied from a u instance when the row is
 * built, and only orgJson can change afterwards, through its setter or the public field.
 */
package com.talrolix.sdk.google.billing;

import com.android.billingclient.api.u;

public class SkuRowData {

  private String description;
  private String price;
  private String priceCurrencyCode;
  private String sku;
  private String title;
  private String billingType;

  /**
   * Public as well as settable, so callers may assign it directly; it stays null unless the
   * three-argument constructor or setOrgJson sets it.
   */
  public String orgJson;

  public String getDescription() {
    return description;
  }

  public String getOrgJson() {
    return orgJson;
  }

  public String getPrice() {
    return price;
  }

  public String getPriceCurrencyCode() {
    return priceCurrencyCode;
  }

  public String getSku() {
    return sku;
  }

  public String getSkuType() {
    return billingType;
  }

  public String getTitle() {
    return title;
  }

  public void setOrgJson(String orgJson) {
    this.orgJson = orgJson;
  }

  /**
   * Title-only row: every other field stays null, so each getter except getTitle returns null.
   */
  public SkuRowData(String title) {
    this.title = title;
  }

  /**
   * billingType is stored as given and returned by getSkuType; orgJson stays null here.
   */
  public SkuRowData(u skuDetails, String billingType) {
    this.sku = skuDetails.f();
    this.title = skuDetails.g();
    this.price = skuDetails.d();
    this.priceCurrencyCode = skuDetails.e();
    this.description = skuDetails.b();
    this.billingType = billingType;
  }

  /**
   * Copies the same values as the two-argument constructor, and also stores extra as orgJson.
   */
  public SkuRowData(u skuDetails, String billingType, String extra) {
    this.sku = skuDetails.f();
    this.title = skuDetails.g();
    this.price = skuDetails.d();
    this.priceCurrencyCode = skuDetails.e();
    this.description = skuDetails.b();
    this.billingType = billingType;
    this.orgJson = extra;
  }
}
