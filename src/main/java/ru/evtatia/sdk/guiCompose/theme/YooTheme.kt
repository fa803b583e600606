/*
 * Holds the fixed colours, spacing steps and text styles that the SDK's composables read as
 * YooTheme.colors, dimens and typography. Every property has a default, and the one shared
 * instance here uses only those defaults. Colours come in two groups: theme colours for controls
 * and states, and type colours for text.
 */
package ru.evtatia.sdk.guiCompose.theme

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * The colours, spacings and text styles of the SDK's screens.
 */
object YooTheme {
    val colors = YooColors()
    val dimens = YooDimens()
    val typography = YooTypography()
}

class YooColors(
    val theme: ThemeColors = ThemeColors(),
    val type: TypeColors = TypeColors(),
)

/** tint marks controls that act; disabled ones are drawn in disabled. */
class ThemeColors(
    val tint: Color = Color(0xFF2E5BDB),
    val tintBg: Color = Color(0xFFFFFFFF),
    val disabled: Color = Color(0xFFC9CDD6),
    val success: Color = Color(0xFF1E7D3A),
)

/**
 * inverse is the colour drawn on tint backgrounds, such as the label and spinner of
 * PrimaryButtonView. alert also colours error borders and alert snackbars.
 */
class TypeColors(
    val primary: Color = Color(0xFF1B1F27),
    val secondary: Color = Color(0xFF5C6370),
    val alert: Color = Color(0xFFC62828),
    val inverse: Color = Color(0xFFFFFFFF),
)

class YooDimens(
    val spaceXS: Dp = 4.dp,
    val spaceM: Dp = 16.dp,
    val spaceXL: Dp = 24.dp,
    val space2XL: Dp = 32.dp,
    val space3XL: Dp = 40.dp,
)

class YooTypography(
    val title1: TextStyle = TextStyle(fontSize = 24.sp, fontWeight = FontWeight.Bold),
    val body: TextStyle = TextStyle(fontSize = 16.sp),
)
