/*
 * Two checks on the landscape context that decide whether conditions count as warm. One looks at
 * the current hour, night, fair weather and temperature. The other looks at the calendar season
 * and the forecast's season info.
 */
package village

import forecast.ForecastInfo
import season.SeasonInfo
import app.localtime.TimeUtils
import landscape.LandscapeContext

object SeasonConditions {
	fun isWarmDaytime(context: LandscapeContext): Boolean {
		val  time = context.moment.localTime
		// The hours must be strictly between 6 and 23, so 7 through 22 pass, and it must also not
		// be night.
		val  isDayHours = TimeUtils.getHours(time) < 23 && TimeUtils.getHours(time) > 6 && !context.astro.isNight()
		val  weather = context.weather
		return isDayHours && weather.isFair() && weather.temperature.value > 15.0f
	}

	fun isWarmSeason(context: LandscapeContext): Boolean {
		val forecast: ForecastInfo? = context.location.forecast
		// Without a forecast or season info, the season never counts as warm.
		if (forecast == null) {
			return false
		}
		val season: SeasonInfo? = forecast.seasonInfo
		if (season == null) {
			return false
		}
		val time = context.calendar.time
		val autumnStart = season.findSeasonStart("autumn", 0.33333334f)
		val seasonId = context.calendar.seasonId
		// && binds tighter than ||. Spring and summer always pass, while autumn passes only when
		// its start was found and the calendar time compares before that start.
		return seasonId == "spring" || seasonId == "summer" || seasonId == "autumn" && autumnStart != null && TimeUtils.compare(
			time,
			autumnStart,
			false
		) < 0
	}
}
