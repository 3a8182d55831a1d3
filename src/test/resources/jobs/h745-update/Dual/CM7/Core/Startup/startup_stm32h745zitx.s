/* CM7 startup */
.syntax unified
