/*
 * An open subclass of Material's BottomSheetDialogFragment with no members of its own, for other
 * sheets to extend.
 */
package za.co.d6.relay.presentation.fragments

import com.google.android.material.bottomsheet.BottomSheetDialogFragment

open class ResponsiveBottomSheetDialogFragment : BottomSheetDialogFragment()
