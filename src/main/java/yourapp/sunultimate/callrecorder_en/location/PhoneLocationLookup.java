package yourapp.sunultimate.callrecorder_en.location;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberToCarrierMapper;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.google.i18n.phonenumbers.geocoding.PhoneNumberOfflineGeocoder;

import java.util.Locale;

/** Looks up a number's location and carrier offline, with libphonenumber's data. */
public class PhoneLocationLookup {

	/** The phone's country: the network's, else the SIM's, else the locale's. */
	private static String region(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String region = telephony == null ? null : telephony.getNetworkCountryIso();
		if (TextUtils.isEmpty(region) && telephony != null) {
			region = telephony.getSimCountryIso();
		}
		return TextUtils.isEmpty(region) ? Locale.getDefault().getCountry() : region.toUpperCase(Locale.US);
	}

	/** Empty location and carrier when the number can't be parsed. */
	public static LocationInfo queryLocation(Context context, String number) {
		Locale locale = Locale.getDefault();
		try {
			Phonenumber.PhoneNumber parsed = PhoneNumberUtil.getInstance().parse(number, region(context));
			return new LocationInfo(number,
					PhoneNumberOfflineGeocoder.getInstance().getDescriptionForNumber(parsed, locale),
					PhoneNumberToCarrierMapper.getInstance().getNameForNumber(parsed, locale));
		} catch (NumberParseException e) {
			return new LocationInfo(number, "", "");
		}
	}
}
