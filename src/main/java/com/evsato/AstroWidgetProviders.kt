package com.evsato

import app.astro.widget.BaseAstroWidgetProvider

// The six astro image widgets; widgetEntries gives each its image key.
class AstroMoonWidgetProvider : BaseAstroWidgetProvider()

class AstroDarkWindowWidgetProvider : BaseAstroWidgetProvider()

class AstroMoonCalendarWidgetProvider : BaseAstroWidgetProvider()

class AstroPlanetsWidgetProvider : BaseAstroWidgetProvider()

class AstroMeteorWidgetProvider : BaseAstroWidgetProvider()

class AstroNextEventWidgetProvider : BaseAstroWidgetProvider()
