int main(void)
{
  /* CM7 */
  while (1) {}
}
