/*
 * Gives the profile's bottom sheets one look through private MessageSheet: a title, optional body
 * text and a single full-width button. Each public sheet takes its values from a data class and
 * the caller's SheetState. It reports closing through onCloseBottomSheet, which is also what its
 * button calls, and showing or hiding the sheet is left to the caller. The support sheet does
 * more, copying the address to the clipboard and posting a Notice.
 */
package ru.evtatia.sdk.auth.passport.presentation.bottomSheets

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.guiCompose.theme.YooTheme
import ru.evtatia.sdk.guiCompose.views.buttons.PrimaryButtonView
import ru.evtatia.sdk.guiCompose.views.notice.Notice

/**
 * title and actionButton arrive as finished text, so the caller picks the wording.
 */
data class SocialAccountBindingBottomSheetData(val title: String, val actionButton: String)

data class ChangeEmailSuccessBottomSheetData(val email: String, val userHadEmail: Boolean, val marketingAccepted: Boolean)

data class ChangePhoneSuccessBottomSheetData(val phone: String)

data class EmailTechnicalSupportBottomSheetData(val title: String)

/** A sheet with a title, an optional text and one button; the button and a swipe close it. */
@Composable
private fun MessageSheet(sheetState: SheetState, title: String, text: String?, action: String, onAction: () -> Unit, onClose: () -> Unit) {
    ModalBottomSheet(onDismissRequest = onClose, sheetState = sheetState, containerColor = YooTheme.colors.theme.tintBg) {
        Column(Modifier.fillMaxWidth().padding(YooTheme.dimens.spaceM)) {
            Text(title, style = YooTheme.typography.title1, color = YooTheme.colors.type.primary)
            // A null text leaves out the body and its top padding entirely.
            text?.let { Text(it, Modifier.padding(top = YooTheme.dimens.spaceM), style = YooTheme.typography.body, color = YooTheme.colors.type.secondary) }
            PrimaryButtonView(action, Modifier.fillMaxWidth().padding(top = YooTheme.dimens.spaceXL), onClick = onAction)
        }
    }
}

@Composable
fun SocialAccountBindingBottomSheet(
    socialAccountBindingBottomSheetData: SocialAccountBindingBottomSheetData,
    sheetState: SheetState,
    onCloseBottomSheet: () -> Unit,
) = with(socialAccountBindingBottomSheetData) {
    // Both the button and a dismiss call onCloseBottomSheet; the sheet offers no other action.
    MessageSheet(sheetState, title, null, actionButton, onCloseBottomSheet, onCloseBottomSheet)
}

@Composable
fun ChangeEmailSuccessBottomSheet(
    changeEmailSuccessBottomSheetData: ChangeEmailSuccessBottomSheetData,
    sheetState: SheetState,
    onCloseBottomSheet: () -> Unit,
) = with(changeEmailSuccessBottomSheetData) {
    // userHadEmail true gives the changed title, false the added one.
    val title = stringResource(if (userHadEmail) R.string.auth_email_changed_title else R.string.auth_email_added_title)
    // The email fills the text's format argument; with marketingAccepted the marketing line
    // follows after a newline, otherwise an empty string is appended.
    val text = stringResource(R.string.auth_email_changed_text, email) +
        if (marketingAccepted) "\n" + stringResource(R.string.auth_email_marketing_text) else ""
    MessageSheet(sheetState, title, text, stringResource(R.string.auth_sheet_ok), onCloseBottomSheet, onCloseBottomSheet)
}

@Composable
fun ChangePhoneSuccessBottomSheet(
    changePhoneSuccessBottomSheetData: ChangePhoneSuccessBottomSheetData,
    sheetState: SheetState,
    onCloseBottomSheet: () -> Unit,
) = MessageSheet(
    sheetState, stringResource(R.string.auth_phone_changed_title),
    stringResource(R.string.auth_phone_changed_text, changePhoneSuccessBottomSheetData.phone),
    stringResource(R.string.auth_sheet_ok), onCloseBottomSheet, onCloseBottomSheet,
)

/** The failure with the support address; its button copies the address and says so on channel. */
@Composable
fun EmailTechnicalSupportBottomSheet(
    emailTechnicalSupportData: EmailTechnicalSupportBottomSheetData,
    state: SheetState,
    channel: Channel<Notice>,
    onCloseBottomSheet: () -> Unit,
) {
    // Context and both strings are read here during composition, because composition locals and
    // stringResource cannot be read inside the onAction lambda.
    val context = LocalContext.current
    // channel.send suspends, so it runs in a coroutine from this composition-bound scope rather
    // than in the click handler itself.
    val scope = rememberCoroutineScope()
    val address = stringResource(R.string.auth_support_email)
    val copied = stringResource(R.string.auth_support_email_copied)
    // The address serves as the body text and as the clip's label and content; after copying, the
    // notice is queued and the sheet closes.
    MessageSheet(state, emailTechnicalSupportData.title, address, stringResource(R.string.auth_support_copy), onAction = {
        (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText(address, address))
        scope.launch { channel.send(Notice.success(copied)) }
        onCloseBottomSheet()
    }, onClose = onCloseBottomSheet)
}
