/*
 * Builds every profile confirmation on one private ConfirmDialog, so all share the same layout,
 * button texts and colors; the public functions only choose the title.
 */
package ru.evtatia.sdk.auth.passport.presentation.alertDialogs

import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ru.evtatia.sdk.auth.R
import ru.evtatia.sdk.auth.api.account.socialAccount.model.OauthServiceProvider
import ru.evtatia.sdk.guiCompose.theme.YooTheme

/** A question with yes and no: yes calls onAccept, and either closes the dialog through onDismiss. */
@Composable
private fun ConfirmDialog(title: String, onAccept: () -> Unit, onDismiss: () -> Unit) {
    // Yes runs onAccept before onDismiss, so the action starts before the caller hides the dialog;
    // No, a tap outside and back call only onDismiss.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(title) },
        confirmButton = {
            TextButton(onClick = { onAccept(); onDismiss() }) { Text(stringResource(R.string.auth_dialog_yes), color = YooTheme.colors.theme.tint) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) { Text(stringResource(R.string.auth_dialog_no), color = YooTheme.colors.type.secondary) }
        },
    )
}

@Composable
fun ChangeEmailConfirmDialog(onAccept: () -> Unit, onDismiss: () -> Unit) =
    ConfirmDialog(stringResource(R.string.auth_change_email_confirm_title), onAccept, onDismiss)

@Composable
fun ChangePhoneConfirmDialog(onAccept: () -> Unit, onDismiss: () -> Unit) =
    ConfirmDialog(stringResource(R.string.auth_change_phone_confirm_title), onAccept, onDismiss)

@Composable
fun ChangePasswordConfirmDialog(onAccept: () -> Unit, onDismiss: () -> Unit) =
    ConfirmDialog(stringResource(R.string.auth_change_password_confirm_title), onAccept, onDismiss)

/**
 * The only wrapper whose title comes from the caller.
 */
@Composable
fun UnbindSocialAccountDialog(title: String, onAccept: () -> Unit, onDismiss: () -> Unit) =
    ConfirmDialog(title, onAccept, onDismiss)

/**
 * provider.name is the enum constant's name, such as SBER, placed into the title's format string,
 * not a localized provider name.
 */
@Composable
fun OpenSocialAccountDialog(provider: OauthServiceProvider, onAccept: () -> Unit, onDismiss: () -> Unit) =
    ConfirmDialog(stringResource(R.string.auth_open_social_account_dialog_title, provider.name), onAccept, onDismiss)
