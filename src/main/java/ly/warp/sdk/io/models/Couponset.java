/*
 * Holds one coupon set's fields. They are read from a JSON string or object or restored from a
 * Parcel, and written back to a Parcel or a JSONObject. JSON parsing uses opt reads, so missing
 * keys fall to empty strings, 0 or false, while img and limits become null. The expiration key is
 * itself parsed as a JSON object, and only its value field is kept. toString and
 * toHumanReadableString both build on toJSONObject.
 */
package ly.warp.sdk.io.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

import ly.warp.sdk.utils.WarpUtils;
import ly.warp.sdk.utils.constants.WarpConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Coupon set model built from JSON or from a Parcel; the Parcel and serialized forms leave out img
 * and limits.
 */
public class Couponset implements Parcelable, Serializable {

	/** * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *
	 * JSON KEYS
	 * 
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	private static final String UUID                     = "uuid";
	private static final String ADMIN_NAME               = "admin_name";
	private static final String CREATED                  = "created";
	private static final String UPDATED                  = "updated";
	private static final String APP_UUID                 = "app_uuid";

	private static final String IMG                      = "img";
	private static final String IMG_PREVIEW              = "img_preview";
	private static final String SORTING                  = "sorting";

	private static final String ACTIVE                   = "active";
	private static final String VISIBLE                  = "visible";
	private static final String BUYABLE                  = "buyable";
	private static final String USER_GENERATED           = "user_generated";

	private static final String LIMITS                   = "limits";
	private static final String POINTS                   = "points";
	private static final String POINTS_CAUSE             = "points_cause";
	private static final String EXPIRATION               = "expiration";

	private static final String VALUE                    = "value";
	private static final String THIRD_PARTY_SERVICE      = "third_party_service";

	private static final String NAME                     = "name";
	private static final String DESCRIPTION              = "description";
	private static final String SHORT_DESCRIPTION        = "short_description";
	private static final String DISCOUNT                 = "discount";

	private static final String CATEGORY                 = "category";
	private static final String TERMS                    = "terms";
	private static final String AVAILABILITY             = "availability";

	/**
	 * The JSON key merchant_uuid maps to the camel-case field merchantUuid.
	 */
	private static final String MERCHANT_UUID            = "merchant_uuid";

	/** * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *
	 * SERIAL VERSION UID
	 *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	private static final long serialVersionUID  = -4754964462459705285L;

	/** * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *
	 * PROPERTIES
	 *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	private String       uuid = "";
	private String       admin_name = "";
	private String       created = "";
	private String       updated = "";
	private String       app_uuid = "";

	/**
	 * Transient, so Java serialization leaves it out; after deserialization it is null, because
	 * field initializers do not run for a deserialized Serializable object.
	 */
	private transient JSONArray img = new JSONArray();
	private String       img_preview = "";
	private int          sorting = 0;

	private boolean      active = false;
	private boolean      visible = false;
	private boolean      buyable = false;
	private boolean      user_generated = false;

	/**
	 * Transient like img, so a deserialized instance holds null here rather than an empty object.
	 */
	private transient JSONObject limits = new JSONObject();
	private int          points = 0;
	private String       points_cause = "";
	private String       expiration = "";

	private boolean      third_party_service = false;

	private String       name = "";
	private String       description = "";
	private String       short_description = "";
	private String       discount = "";

	private String       category = "";
	private String       terms = "";
	private int          availability = 0;

	private String       merchantUuid = "";

	/** * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *
	 * CONSTRUCTORS
	 *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * Constructor
	 * @param couponset
	 * @throws JSONException
	 */
	public Couponset(String couponset) throws JSONException {

		// Throws JSONException when the string is not a JSON object; otherwise parsing is done by
		// the JSONObject constructor.
		this(new JSONObject(couponset));

	}

	/**
	 * Constructor
	 * @param json
	 */
	public Couponset(JSONObject json) {

		// A null object leaves every field at its declared default: empty strings, zeros, false,
		// an empty img array and an empty limits object.
		if(json != null){

			// json keys
			uuid            = json.optString(UUID);
			admin_name      = json.optString(ADMIN_NAME);
			created         = json.optString(CREATED);
			updated         = json.optString(UPDATED);
			app_uuid        = json.optString(APP_UUID);
			// optJSONArray and optJSONObject return null when the key is missing or holds another
			// type, replacing the non-null defaults.
			img             = json.optJSONArray(IMG);
			img_preview     = json.optString(IMG_PREVIEW);
			sorting         = json.optInt(SORTING);
			active          = json.optBoolean(ACTIVE);
			visible         = json.optBoolean(VISIBLE);
			buyable         = json.optBoolean(BUYABLE);
			user_generated  = json.optBoolean(USER_GENERATED);
			limits          = json.optJSONObject(LIMITS);
			points          = json.optInt(POINTS);
			points_cause    = json.optString(POINTS_CAUSE);
			JSONObject exp = null;
			try {
				// The expiration key must hold a JSON object, given directly or as its string
				// form, such as {"value": ...}, and only its value field is kept. A missing or
				// non-object expiration makes the parse throw; the exception is caught and
				// expiration stays empty.
				exp = new JSONObject(json.optString(EXPIRATION));
				expiration = exp.optString(VALUE);
			} catch (JSONException e) {
				e.printStackTrace();
				expiration = "";
			}

			third_party_service = json.optBoolean(THIRD_PARTY_SERVICE);
			name            = json.optString(NAME);
			description     = json.optString(DESCRIPTION);
			short_description = json.optString(SHORT_DESCRIPTION);
			discount        = json.optString(DISCOUNT);
			category        = json.optString(CATEGORY);
			terms           = json.optString(TERMS);
			availability    = json.optInt(AVAILABILITY);
			merchantUuid    	= json.optString(MERCHANT_UUID);

		}
	}

	/**
	 * Constructor
	 * @param in
	 */
	public Couponset(Parcel in) {

		// Reads fields in exactly the order writeToParcel writes them. img and limits are not
		// read, so they keep their empty initial values.
		uuid            = in.readString();
		admin_name      = in.readString();
		created         = in.readString();
		updated         = in.readString();
		app_uuid        = in.readString();

		img_preview     = in.readString();
		sorting         = in.readInt();

		// Each boolean travels as one byte, 1 for true and 0 for false; any nonzero byte reads
		// back as true.
		active          = in.readByte() != 0;
		visible         = in.readByte() != 0;
		buyable         = in.readByte() != 0;
		user_generated  = in.readByte() != 0;

		points          = in.readInt();
		points_cause    = in.readString();
		expiration      = in.readString();

		third_party_service = in.readByte() != 0;

		name            = in.readString();
		description     = in.readString();
		short_description = in.readString();
		discount        = in.readString();

		category        = in.readString();
		terms           = in.readString();
		availability    = in.readInt();

		merchantUuid = in.readString();

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

		// Any change in the order or count of writes here must be mirrored in the Parcel
		// constructor, or later fields are read from the wrong position.
		dest.writeString(uuid);
		dest.writeString(admin_name);
		dest.writeString(created);
		dest.writeString(updated);
		dest.writeString(app_uuid);

		dest.writeString(img_preview);
		dest.writeInt(sorting);

		dest.writeByte((byte) (active ? 1 : 0));
		dest.writeByte((byte) (visible ? 1 : 0));
		dest.writeByte((byte) (buyable ? 1 : 0));
		dest.writeByte((byte) (user_generated ? 1 : 0));

		dest.writeInt(points);
		dest.writeString(points_cause);
		dest.writeString(expiration);

		dest.writeByte((byte) (third_party_service ? 1 : 0));

		dest.writeString(name);
		dest.writeString(description);
		dest.writeString(short_description);
		dest.writeString(discount);

		dest.writeString(category);
		dest.writeString(terms);
		dest.writeInt(availability);

		dest.writeString(merchantUuid);

	}

	/** * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *
	 * NON-STATIC METHODS
	 *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	/**
	 * Returns couponset as JSONObject.
	 * @return Couponset as JSONObject
	 */
	public JSONObject toJSONObject() {
		// putOpt skips null values, so a null img or limits, as left by JSON that lacked them, is
		// simply absent from the result. Strings and primitives are always written, and expiration
		// is written as the extracted value string.
		JSONObject jObj = new JSONObject();

		try {

			jObj.putOpt(UUID,             this.uuid );
			jObj.putOpt(ADMIN_NAME,       this.admin_name );
			jObj.putOpt(CREATED,          this.created );
			jObj.putOpt(UPDATED,          this.updated );
			jObj.putOpt(APP_UUID,         this.app_uuid );

			jObj.putOpt(IMG,              this.img );
			jObj.putOpt(IMG_PREVIEW,      this.img_preview );
			jObj.putOpt(SORTING,          this.sorting );

			jObj.putOpt(ACTIVE,           this.active );
			jObj.putOpt(VISIBLE,          this.visible );
			jObj.putOpt(BUYABLE,          this.buyable );
			jObj.putOpt(USER_GENERATED,   this.user_generated );

			jObj.putOpt(LIMITS,           this.limits );
			jObj.putOpt(POINTS,           this.points );
			jObj.putOpt(POINTS_CAUSE,     this.points_cause );
			jObj.putOpt(EXPIRATION,       this.expiration );

			jObj.putOpt(THIRD_PARTY_SERVICE,this.third_party_service );

			jObj.putOpt(NAME,             this.name );
			jObj.putOpt(DESCRIPTION,      this.description );
			jObj.putOpt(SHORT_DESCRIPTION,this.short_description );
			jObj.putOpt(DISCOUNT,         this.discount );

			jObj.putOpt(CATEGORY,         this.category );
			jObj.putOpt(TERMS,            this.terms );
			jObj.putOpt(AVAILABILITY,     this.availability );

			jObj.putOpt(MERCHANT_UUID,    this.merchantUuid );

		} catch (JSONException e) {
			// The stack trace is printed only when WarpConstants.DEBUG is set; the partly filled
			// object is still returned.
			if ( WarpConstants.DEBUG )
				e.printStackTrace();
		}

		return jObj;
	}

	/**
	 * Returns Couponset as String JSON.
	 * @return Couponset as String
	 */
	@Override
	public String toString() {

		// Each call to toJSONObject builds a fresh object, so the result is the compact JSON text
		// of the current fields.
		if ( toJSONObject() != null ) {
			return toJSONObject().toString();
		}
		else {
			return null;
		}
	}

	public String toHumanReadableString () {
		// Returns null after logging a warning if rendering with an indent of 2 fails.
		String humanReadableString = null;
		try {
			humanReadableString =  this.toJSONObject().toString(2);
		} catch (JSONException e) {
			WarpUtils.warn("Failed converting Couponset JSON object to String", e);
		}
		return humanReadableString;
	}

	/**
	 * Get uuid.
	 * @return uuid
	 */
	public String getUuid() {
		return uuid;
	}

	/**
	 * Get admin_name.
	 * @return String admin_name
	 */
	public String getAdminName() {
		return admin_name;
	}

	/**
	 * Get created.
	 * @return String created
	 */
	public String getCreated() {
		return created;
	}


	/**
	 * Get updated.
	 * @return String updated
	 */
	public String getUpdated() {
		return updated;
	}

	/**
	 * Get app_uuid.
	 * @return String app_uuid
	 */
	public String getAppUuid() {
		return app_uuid;
	}

	/**
	 * Get img.
	 * @return JSONArray img
	 */
	public JSONArray getImg() {
		// Null when built from JSON without an img array, and after Java deserialization.
		return img;
	}

	/**
	 * Get img_preview.
	 * @return String img_preview
	 */
	public String getImgPreview() {
		return img_preview;
	}

	/**
	 * Get sorting.
	 * @return int sorting
	 */
	public int getSorting() {
		return sorting;
	}


	/**
	 * Get active.
	 * @return boolean active
	 */
	public boolean isActive() {
		return active;
	}

	/**
	 * Get visible.
	 * @return boolean visible
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Get buyable.
	 * @return boolean buyable
	 */
	public boolean isBuyable() {
		return buyable;
	}

	/**
	 * Get isUserGenerated.
	 * @return boolean user_generated
	 */
	public boolean isUserGenerated() {
		return user_generated;
	}

	/**
	 * Get limits.
	 * @return JSONObject limits
	 */
	public JSONObject getLimits() {
		// Null when built from JSON without a limits object, and after Java deserialization.
		return limits;
	}

	/**
	 * Get points.
	 * @return int points
	 */
	public int getPoints() {
		return points;
	}

	/**
	 * Get points cause.
	 * @return String points cause
	 */
	public String getPointsCause() {
		return points_cause;
	}

	/**
	 * Get expiration date.
	 * @return String expiration date
	 */
	public String getExpiration() {
		// Holds the value pulled from the expiration object, or an empty string when that parse
		// failed.
		return expiration;
	}
	/**
	 * Get thirdPartyService
	 * @return third party service
	 */
	public boolean isThirdPartyService() {
		return third_party_service;
	}
	/**
	 * Get name.
	 * @return String name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Get description.
	 * @return String description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Get short description.
	 * @return String shortDescription
	 */
	public String getShortDescription() {
		return short_description;
	}

	/**
	 * Get discount.
	 * @return String discount
	 */
	public String getDiscount() {
		return discount;
	}

	/**
	 * Get category.
	 * @return String category
	 */
	public String getCategory() {
		return category;
	}

	/**
	 * Get terms.
	 * @return String terms
	 */
	public String getTerms() {
		return terms;
	}

	/**
	 * Get availability.
	 * @return int availability
	 */
	public int getAvailability() {
		return availability;
	}

	/**
	 * Get Couponset merchant uuid
	 */
	public String getMerchantUuid() { return merchantUuid; }

	/** * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
	 *
	 * INHERITED METHODS
	 *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */

	@Override
	public int describeContents() {

		// Returning 0 reports that the parcel holds no file descriptors.
		return 0;
	}

	/**
	 * Rebuilds instances through the Parcel constructor, so it depends on the field order kept by
	 * writeToParcel.
	 */
	public static final Parcelable.Creator<Couponset> CREATOR = new Parcelable.Creator<Couponset>()
	{
		public Couponset createFromParcel(Parcel in)
		{
			return new Couponset(in);
		}

		public Couponset[] newArray(int size)
		{
			return new Couponset[size];
		}
	};

}
